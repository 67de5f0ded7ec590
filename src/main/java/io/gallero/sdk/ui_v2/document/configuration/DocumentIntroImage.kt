/*
 * Represents an intro image that holds no data, so all instances are alike and the JSON form holds
 * only the _type tag.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

class DocumentIntroImage() : IntroImage(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        // The fixed int is read and discarded in createFromParcel. Both sides must change
        // together, or later reads from a shared parcel shift.
        writeInt(1)
    }

    override fun clone(): DocumentIntroImage {
        return DocumentIntroImage()
    }

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "DocumentIntroImage")
        return json
    }

    override val _type = "DocumentIntroImage"

    /**
     * Ignores the map entirely, so any map, including an empty one, yields a default instance.
     */
    constructor(@Suppress("UNUSED_PARAMETER") source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DocumentIntroImage> {
            override fun createFromParcel(parcel: Parcel): DocumentIntroImage {
                parcel.readInt()
                return DocumentIntroImage()
            }

            override fun newArray(size: Int): Array<DocumentIntroImage?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun default() = DocumentIntroImage()
    }
}
