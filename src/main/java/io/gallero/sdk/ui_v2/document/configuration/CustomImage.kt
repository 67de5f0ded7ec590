/*
 * Holds an intro image given by a uri string. It converts that image to and from a map, a
 * JSONObject and a Parcel, and the JSON form carries a _type tag of CustomImage beside the uri.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class CustomImage(
    var uri: String
) : IntroImage(), Parcelable {

    /**
     * getValue throws if the map has no uri key, and the cast fails if the value is null or not a
     * String.
     */
    constructor(source: Map<String, Any?>) : this(
        uri = source.getValue("uri") as String
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject()
        json.put("_type", "CustomImage")
        json.put("uri", uri)
        return json
    }

    override val _type = "CustomImage"

    override fun clone(): CustomImage {
        return CustomImage(uri = uri)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the uri string, which createFromParcel reads back; a null string there makes the
     * !! throw.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(uri)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomImage> {
            override fun createFromParcel(parcel: Parcel): CustomImage {
                return CustomImage(
                    uri = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<CustomImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
