/*
 * Options for how objects serialize to JSON: whether images are included and in which
 * ImageSerializationMode. The same two values move three ways. JSON uses toJson and the JSONObject
 * constructor, which turns the object into a Map and goes through the Map constructor. Android
 * parcels use writeToParcel and CREATOR.
 */
package io.gallero.sdk.common

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import org.json.JSONObject

data class ToJsonConfiguration(
        val serializeImages: Boolean = true,
        val imageSerializationMode: ImageSerializationMode = ImageSerializationMode.REFERENCE
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ToJsonConfiguration> = object : Parcelable.Creator<ToJsonConfiguration> {
            // Reads values in the order writeToParcel writes them. Any nonzero int means true, and
            // a null or unknown mode name throws.
            override fun createFromParcel(parcel: Parcel): ToJsonConfiguration {
                return ToJsonConfiguration(
                        serializeImages = parcel.readInt() != 0,
                        imageSerializationMode = ImageSerializationMode.valueOf(parcel.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<ToJsonConfiguration?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun default(): ToJsonConfiguration {
            return ToJsonConfiguration()
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Absent keys take the primary constructor's defaults, so an empty map equals default(). A key
     * that is present but holds null or a value of the wrong type makes its cast throw.
     */
    constructor(source: Map<String, Any?>) : this(
            if (source.containsKey("serializeImages")) {
                source["serializeImages"] as Boolean
            } else {
                true
            },
            if (source.containsKey("imageSerializationMode")) {
                ImageSerializationMode.fromJson(source["imageSerializationMode"] as String)
            } else {
                ImageSerializationMode.REFERENCE
            }
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("serializeImages", serializeImages)
        json.put("imageSerializationMode", imageSerializationMode.toJson())
        return json
    }

    fun clone(): ToJsonConfiguration {
        return ToJsonConfiguration(serializeImages, imageSerializationMode)
    }

    /**
     * The mode is written by its enum name, not by toJson(), because createFromParcel restores it
     * with valueOf.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (serializeImages) 1 else 0)
        dest.writeString(imageSerializationMode.name)
    }
}
