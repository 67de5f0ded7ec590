/*
 * Holds the outcome of a document data extraction UI flow: a status, an optional extracted
 * document and an optional cropped image. It converts to and from maps, JSON and Parcels. The two
 * secondary constructors read the same keys that toJson writes, and the Parcel creator reads
 * fields in the order writeToParcel writes them. clone gives the copy its own document and image
 * objects, and close releases both at most once.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.documentdata.DocumentDataExtractionStatus
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef
import org.json.JSONObject

data class DocumentDataExtractorUiResult(
    
    val recognitionStatus: DocumentDataExtractionStatus,
    
    val document: GenericDocument?,
    
    val croppedImage: ImageRef?

) : AutoCloseable, Parcelable {

    /**
     * "recognitionStatus" and "document" must be present or getValue throws; a missing
     * "croppedImage" means no image. A JSONObject.NULL value becomes a Kotlin null.
     */
    constructor(source: Map<String, Any?>): this(
        source.getValue("recognitionStatus").let { DocumentDataExtractionStatus.fromJson(it as String) },
        source.getValue("document").takeIf { it != JSONObject.NULL }?.let { GenericDocument(it as Map<String, Any?>) },
        source["croppedImage"].takeIf { it != JSONObject.NULL }?.let { ImageRef.CREATOR.fromJson(it as Map<String, Any?>) },
    )
    
    constructor(json: JSONObject): this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("recognitionStatus", recognitionStatus.toJson())
            // A null document is written as JSONObject.NULL, so the key is always present; the map
            // constructor needs it, because getValue throws when it is missing.
            put("document", document?.toJson(config) ?: JSONObject.NULL)
            // With serializeImages off, the "croppedImage" key is left out entirely, which the map
            // constructor reads as no image.
            if (config.serializeImages) {
                put("croppedImage", croppedImage?.toJson(config.imageSerializationMode) ?: JSONObject.NULL)
            }
        }
    }


    fun clone(): DocumentDataExtractorUiResult {
        // The document is cloned and the image is rebuilt from its uniqueId, so the clone and the
        // original each hold separate objects to close.
        return copy(
            document = document?.clone(),
            croppedImage = croppedImage?.let { ImageRef(it.uniqueId, true) },
        )
    }
    
    override fun describeContents(): Int = 0

    /**
     * Declared in the body rather than the constructor, so it takes no part in equals, hashCode or
     * copy, and every clone starts out unclosed.
     */
    private var _closed = false
    override fun close() {
        // A second close returns here, so the document and image are closed at most once through
        // this object.
        if (_closed) return
        document?.close()
        croppedImage?.close()
        _closed = true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The status is stored by its enum name and read back with valueOf. The order here
        // (status, document, image) must match createFromParcel.
        dest.writeString(recognitionStatus.name)
        dest.writeParcelable(document, flags)
        dest.writeParcelable(croppedImage, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<DocumentDataExtractorUiResult> {
            override fun createFromParcel(parcel: Parcel): DocumentDataExtractorUiResult {
                return DocumentDataExtractorUiResult(
                    DocumentDataExtractionStatus.valueOf(parcel.readString()!!),
                    parcel.readParcelable(DocumentDataExtractorUiResult::class.java.classLoader),
                    parcel.readParcelable(DocumentDataExtractorUiResult::class.java.classLoader),
                )
            }
            override fun newArray(size: Int): Array<DocumentDataExtractorUiResult?> = arrayOfNulls(size)
        }
    }
}
