/*
 * Holds the outcome of one check scan: a status plus an optional check document, detection result
 * and cropped image. It is built from a JSON-derived map or a JSONObject, written back by toJson
 * and passed between processes through Parcel. The map constructor reads the same keys that toJson
 * writes. close releases the check and the image once, and clone gives a copy with cloned parts.
 */
package io.gallero.sdk.check

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import org.json.JSONObject

data class CheckScanningResult(
    val status: CheckMagneticInkStripScanningStatus = CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND,
    val check: GenericDocument?,
    val documentDetectionResult: DocumentDetectionResult?,
    val croppedImage: ImageRef? = null
) : AutoCloseable, Parcelable {
    /**
     * Declared in the body, so equals, hashCode, copy and the parcel ignore it, and a parcelled or
     * copied result starts unclosed.
     */
    @Keep
    private var _closed = false

    // Missing or JSON-null entries for "check", "documentDetectionResult" and "croppedImage" become null.
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("status"))
            CheckMagneticInkStripScanningStatus.fromJson(source["status"] as String)
        else CheckMagneticInkStripScanningStatus.ERROR_NOTHING_FOUND,
        if ((source.getValue("check") ?: JSONObject.NULL) != JSONObject.NULL)
            GenericDocument(source.getValue("check") as Map<String, Any?>)
        else null,
        if ((source.getValue("documentDetectionResult") ?: JSONObject.NULL) != JSONObject.NULL)
            DocumentDetectionResult(source.getValue("documentDetectionResult") as Map<String, Any?>)
        else null,
        if (source.containsKey("croppedImage") && (source["croppedImage"] ?: JSONObject.NULL) != JSONObject.NULL)
            ImageRef.CREATOR.fromJson(source["croppedImage"] as Map<String, Any?>)
        else null
    )

    /**
     * Converts to a map first, so the same key rules apply as for the map constructor.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Status is copied as is, while the image becomes a new ImageRef over the same uniqueId
     * instead of the same object.
     */
    fun clone(): CheckScanningResult = CheckScanningResult(
        status,
        check?.clone(),
        documentDetectionResult?.clone(),
        croppedImage?.let { ImageRef(it.uniqueId, true) }
    )

    override fun close() {
        // Repeated calls return here, so the children are closed at most once.
        if (_closed) return
        check?.close()
        croppedImage?.close()
        _closed = true
    }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("status", status.toJson())
        // Null parts are written as JSONObject.NULL, so these keys are always present for the map
        // constructor.
        put("check", check?.toJson(config) ?: JSONObject.NULL)
        put("documentDetectionResult", documentDetectionResult?.toJson(config) ?: JSONObject.NULL)
        // When images are not serialized the key is left out, and reading this JSON back gives a
        // null croppedImage.
        if (config.serializeImages) {
            put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel, and the status travels as
        // its enum name for valueOf.
        dest.writeString(status.name)
        dest.writeParcelable(check, flags)
        dest.writeParcelable(documentDetectionResult, flags)
        dest.writeParcelable(croppedImage, flags)
    }

    class Creator : Parcelable.Creator<CheckScanningResult> {
        override fun createFromParcel(parcel: Parcel) = CheckScanningResult(
            CheckMagneticInkStripScanningStatus.valueOf(parcel.readString()!!),
            parcel.readParcelable<GenericDocument>(CheckScanningResult::class.java.classLoader),
            parcel.readParcelable<DocumentDetectionResult>(CheckScanningResult::class.java.classLoader),
            parcel.readParcelable<ImageRef>(CheckScanningResult::class.java.classLoader)
        )
        override fun newArray(size: Int): Array<CheckScanningResult?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Parcelable lookup expects it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CheckScanningResult> = Creator()
    }
}
