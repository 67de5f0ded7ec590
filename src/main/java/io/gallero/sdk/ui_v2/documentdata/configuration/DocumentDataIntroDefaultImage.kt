/*
 * Intro image variant with no state, which selects the default image. Whatever map or JSON content
 * it receives is ignored, and toJson writes only the "_type" tag. One placeholder int keeps its
 * Parcel form in step between write and read.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

class DocumentDataIntroDefaultImage() : DocumentDataExtractorIntroImage(), Parcelable {

    override val _type: String = "DocumentDataIntroDefaultImage"
    
    /**
     * The map's contents are ignored, so any map, even an empty one, gives the same object.
     */
    constructor(source: Map<String, Any?>): this()
    
    constructor(json: JSONObject): this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }


    override fun clone(): DocumentDataIntroDefaultImage {
        // A plain class has no copy(), and with no state a new instance is an exact clone.
        return DocumentDataIntroDefaultImage()
    }
    
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // createFromParcel must read this int back, or any values after it in the Parcel would be
        // read at the wrong position.
        dest.writeInt(1) // dummy field
    }

    companion object {
        @JvmStatic
        fun default(): DocumentDataIntroDefaultImage = DocumentDataIntroDefaultImage()
        
        @JvmField
        val CREATOR = object: Parcelable.Creator<DocumentDataIntroDefaultImage> {
            override fun createFromParcel(parcel: Parcel): DocumentDataIntroDefaultImage {
                // The value is thrown away; the read only moves the Parcel past the int that
                // writeToParcel wrote.
                parcel.readInt()
                return DocumentDataIntroDefaultImage()
            }
            override fun newArray(size: Int): Array<DocumentDataIntroDefaultImage?> = arrayOfNulls(size)
        }
    }
}
