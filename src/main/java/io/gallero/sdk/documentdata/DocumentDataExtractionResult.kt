/*
 * Holds one extraction outcome and converts it to and from JSON, maps and parcels. The map
 * constructor reads the same keys that toJson writes. createFromParcel reads the fields in the
 * order writeToParcel writes them, so each pair must change together. The result owns its document
 * and cropped image: close releases them once, and clone gives a copy with its own document and
 * detection result.
 */
package io.gallero.sdk.documentdata

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef

import org.json.JSONObject

/**
 * @property status Extraction status.
 * @property document The extracted document. Could be `null` if the document extraction is not possible.
 * @property documentDetectionResult Result of the document detection on the input image.
 * @property croppedImage Cropped image of the detected document area.
 */
data class DocumentDataExtractionResult(
    val status: DocumentDataExtractionStatus,
    val document: GenericDocument?,
    val documentDetectionResult: DocumentDetectionResult,
    val croppedImage: ImageRef? = null
) : Parcelable, AutoCloseable {

    /**
     * Keeps repeated close calls from closing the resources twice. It is not a constructor
     * property, so equality ignores it and clones start open.
     */
    private var _closed: Boolean = false

    /**
     * The cropped image is not cloned; it is wrapped in a new ImageRef built from the same
     * uniqueId.
     */
    fun clone(): DocumentDataExtractionResult =
        DocumentDataExtractionResult(
            status = this.status,
            document = this.document?.clone(),
            documentDetectionResult = this.documentDetectionResult.clone(),
            croppedImage = if (null != this.croppedImage) ImageRef(this.croppedImage.uniqueId, true) else null
        )

    /**
     * Only document and croppedImage are closed; documentDetectionResult is left as is.
     */
    override fun close() {
        if (_closed) return
        document?.close()
        croppedImage?.close()
        _closed = true
    }

    /**
     * The keys status, document and documentDetectionResult must be present, because getValue
     * throws on a missing key. document may be null or JSONObject.NULL, and croppedImage may also
     * be absent entirely.
     */
    constructor(data: Map<String, Any?>) : this(
        DocumentDataExtractionStatus.fromJson(data.getValue("status") as String),
        when {
            null == data.getValue("document") || data.getValue("document") == JSONObject.NULL -> null
            else -> GenericDocument(data.getValue("document") as Map<String, Any?>)
        },
        DocumentDetectionResult(data.getValue("documentDetectionResult") as Map<String, Any?>),
        when {
            !data.containsKey("croppedImage") || null === data["croppedImage"] || data["croppedImage"] == JSONObject.NULL -> null
            else -> ImageRef.fromJson(data["croppedImage"] as Map<String, Any?>)
        }
    )

    constructor(data: JSONObject) : this(
        data.toMap()
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject =
        JSONObject().apply {
            put("status", this@DocumentDataExtractionResult.status.toJson())
            put("document", this@DocumentDataExtractionResult.document?.toJson(config) ?: JSONObject.NULL)
            put("documentDetectionResult", this@DocumentDataExtractionResult.documentDetectionResult.toJson(config))

            // When serializeImages is off, the croppedImage key is left out, and the map
            // constructor reads that as a null image.
            if (config.serializeImages) {
                put(
                    "croppedImage",
                    this@DocumentDataExtractionResult.croppedImage
                        ?.toJson(config.imageSerializationMode)
                        ?: JSONObject.NULL
                )
            }
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order must match createFromParcel: status name, document, detection result, cropped
     * image.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(status.name)
        dest.writeParcelable(document, flags)
        dest.writeParcelable(documentDetectionResult, flags)
        dest.writeParcelable(croppedImage, flags)
    }

    companion object {

        /**
         * Singleton accessor of parcelable field
         */
        @JvmField
        val CREATOR: Parcelable.Creator<DocumentDataExtractionResult> = Creator()
    }

    class Creator : Parcelable.Creator<DocumentDataExtractionResult> {
        override fun createFromParcel(source: Parcel): DocumentDataExtractionResult {
            // documentDetectionResult is asserted non-null with !!; document and croppedImage may
            // come back null.
            return DocumentDataExtractionResult(
                status = DocumentDataExtractionStatus.valueOf(source.readString()!!),
                document = source.readParcelable(DocumentDataExtractionResult::class.java.classLoader),
                documentDetectionResult = source.readParcelable(DocumentDataExtractionResult::class.java.classLoader)!!,
                croppedImage = source.readParcelable(DocumentDataExtractionResult::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<DocumentDataExtractionResult?> {
            return arrayOfNulls(size)
        }
    }
}
