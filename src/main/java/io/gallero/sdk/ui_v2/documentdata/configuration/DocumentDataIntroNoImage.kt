/*
 * Intro image variant that selects no image at all and carries no state. Map or JSON input is
 * ignored and toJson writes only the "_type" tag. Its Parcel form is a single placeholder int.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

class DocumentDataIntroNoImage() : DocumentDataExtractorIntroImage(), Parcelable {

    override val _type: String = "DocumentDataIntroNoImage"
    
    /**
     * The map's contents are ignored, so any map gives the same object.
     */
    constructor(source: Map<String, Any?>): this()
    
    constructor(json: JSONObject): this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }


    override fun clone(): DocumentDataIntroNoImage {
        // There are no fields to copy, so a new instance is a full clone.
        return DocumentDataIntroNoImage()
    }
    
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write is paired with the readInt in createFromParcel, which keeps the read and
        // write positions in step.
        dest.writeInt(1) // dummy field
    }

    companion object {
        @JvmStatic
        fun default(): DocumentDataIntroNoImage = DocumentDataIntroNoImage()
        
        @JvmField
        val CREATOR = object: Parcelable.Creator<DocumentDataIntroNoImage> {
            override fun createFromParcel(parcel: Parcel): DocumentDataIntroNoImage {
                // The int is read and thrown away, only to move past what writeToParcel wrote.
                parcel.readInt()
                return DocumentDataIntroNoImage()
            }
            override fun newArray(size: Int): Array<DocumentDataIntroNoImage?> = arrayOfNulls(size)
        }
    }
}
