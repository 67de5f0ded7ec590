/*
 * Intro image variant that points at a caller-supplied image URI. It can be built from a map, JSON
 * or a Parcel, and written back as JSON tagged with its _type name.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class DocumentDataIntroCustomImage(
    var uri: String,

) : DocumentDataExtractorIntroImage(), Parcelable {

    /**
     * toJson writes this under "_type"; the map constructor does not read that key back.
     */
    override val _type: String = "DocumentDataIntroCustomImage"
    
    /**
     * If "uri" is missing, getValue throws; if it is not a String, the cast fails.
     */
    constructor(source: Map<String, Any?>): this(
        source.getValue("uri") as String,
    )
    
    constructor(json: JSONObject): this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
            put("uri", uri)
        }
    }


    override fun clone(): DocumentDataIntroCustomImage {
        // copy() makes a separate instance, so changing the var uri on the clone leaves the
        // original alone.
        return copy()
    }
    
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // uri is the only field in the Parcel, and createFromParcel reads it back with a non-null
        // assertion.
        dest.writeString(uri)
    }

    companion object {
        @JvmField
        val CREATOR = object: Parcelable.Creator<DocumentDataIntroCustomImage> {
            override fun createFromParcel(parcel: Parcel): DocumentDataIntroCustomImage {
                return DocumentDataIntroCustomImage(
                    parcel.readString()!!,
                )
            }
            override fun newArray(size: Int): Array<DocumentDataIntroCustomImage?> = arrayOfNulls(size)
        }
    }
}
