package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.check.CheckMagneticInkStripScanningStatus
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef

import org.json.JSONObject

/**
 * Result of the check scanner UI.
 * Contains the cropped image, the extracted check data and the scanning status.
 */
data class CheckScannerUiResult(
    /**
     * Indicates recognition status.
     */
    val recognitionStatus: CheckMagneticInkStripScanningStatus,

    /**
     * A cropped image representing the scanned check document.
     */
    val croppedImage: ImageRef?,

    /**
     * Check data.
     */
    val check: GenericDocument?
) : AutoCloseable, Parcelable {

    /**
     * Declared in the body, so it is not part of equals, hashCode or copy(), and a copy() starts
     * out unclosed.
     */
    private var _closed = false

    override fun describeContents() = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("recognitionStatus", recognitionStatus.toJson())
        if (config.serializeImages) {
            // When images are serialized, a null image is written as JSONObject.NULL, so the key
            // is still present.
            put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
        put("check", check?.toJson(config) ?: JSONObject.NULL)
    }

    /**
     * Clones the result object.
     */
    fun clone(): CheckScannerUiResult {

        return CheckScannerUiResult(
            recognitionStatus,
            croppedImage?.let { image -> ImageRef(image.uniqueId, true) },
            check?.clone()
        )
    }

    override fun close() {

        // Repeat calls return here, so the image and check are not closed a second time.
        if (_closed) {
            return
        }

        croppedImage?.close()

        check?.close()

        // Set only after both closes return; if one throws, a later close() tries both again.
        _closed = true
    }

    /**
     * Every key except the image must be present, since getValue throws NoSuchElementException
     * for an absent key, even for the nullable check.
     */
    constructor(source: Map<String, Any?>) : this(
        statusFrom(source),
        imageFrom(source),
        checkFrom(source)
    )

    constructor(json: JSONObject) : this(
        json.toMap()
    )

    /**
     * Write order must match the read order in createFromParcel: status name, then image, then
     * check.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {

        writeString(recognitionStatus.name)

        writeParcelable(croppedImage, flags)

        writeParcelable(check, flags)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CheckScannerUiResult> {
            override fun createFromParcel(parcel: Parcel) = parcel.run {

                CheckScannerUiResult(
                    CheckMagneticInkStripScanningStatus.valueOf(readString()!!),
                    readParcelable(CheckScannerUiResult::class.java.classLoader),
                    readParcelable(CheckScannerUiResult::class.java.classLoader)
                )
            }

            override fun newArray(size: Int) = arrayOfNulls<CheckScannerUiResult>(size)
        }

        private fun statusFrom(source: Map<String, Any?>): CheckMagneticInkStripScanningStatus {

            return CheckMagneticInkStripScanningStatus.fromJson(source.getValue("recognitionStatus") as String)
        }

        // Both a missing value and JSONObject.NULL mean "no image"
        private fun imageFrom(source: Map<String, Any?>): ImageRef? {

            return if ((source["croppedImage"] ?: JSONObject.NULL) != JSONObject.NULL) {
                ImageRef.fromJson(source.getValue("croppedImage") as Map<String, Any?>)
            } else {
                null
            }
        }

        // Both a missing value and JSONObject.NULL mean "no check data"
        private fun checkFrom(source: Map<String, Any?>): GenericDocument? {

            return if ((source.getValue("check") ?: JSONObject.NULL) != JSONObject.NULL) {
                GenericDocument(source.getValue("check") as Map<String, Any?>)
            } else {
                null
            }
        }
    }
}
