/*
 * Holds a list of ImageRefProfile entries plus a total memory figure, and converts it between a
 * string-keyed map (reached from a JSONObject through toMap), a JSONObject and an Android Parcel.
 * Each profile is converted by its own constructor, toJson, clone or parcel methods, so every form
 * nests one JSON object or parcel block per profile.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONArray
import org.json.JSONObject

data class ImageRefPoolSnapshot constructor(
    var imageRefProfiles: List<ImageRefProfile>,
    var totalMemoryConsumption: Long = 0
) : Parcelable {
    /**
     * The "imageRefProfiles" key is required, because getValue throws if it is absent. A missing
     * "totalMemoryConsumption" defaults to 0, and any Number is accepted, so an Int 512 becomes
     * 512L.
     */
    @Suppress("UNCHECKED_CAST")
    internal constructor(source: Map<String, Any?>)
            : this(
                (source.getValue("imageRefProfiles") as List<Map<String, Any?>>).map { _source -> ImageRefProfile(_source) }.toList(),
                if (source.containsKey("totalMemoryConsumption")) (source["totalMemoryConsumption"] as Number).toLong() else 0
            )

    internal constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        val imageRefProfilesJson = JSONArray()
        imageRefProfiles.forEach { imageRefProfilesJson.put(it.toJson(config)) }
        json.put("imageRefProfiles", imageRefProfilesJson)
        json.put("totalMemoryConsumption", totalMemoryConsumption)
        return json
    }

    fun clone(): ImageRefPoolSnapshot {
        return ImageRefPoolSnapshot(
            imageRefProfiles.map { obj: ImageRefProfile -> obj.clone() },
            totalMemoryConsumption
        )
    }

    override fun describeContents(): Int { return 0 }

    /**
     * The profile count is written first so that createFromParcel knows how many profile blocks to
     * read. The long goes last, and CREATOR must read the fields in this same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(imageRefProfiles.size)
        imageRefProfiles.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeLong(totalMemoryConsumption)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageRefPoolSnapshot> = object : Parcelable.Creator<ImageRefPoolSnapshot> {
            override fun createFromParcel(source: Parcel): ImageRefPoolSnapshot {
                return ImageRefPoolSnapshot(
                    imageRefProfiles = List(source.readInt()) { ImageRefProfile.CREATOR.createFromParcel(source) },
                    totalMemoryConsumption = source.readLong()
                )
            }

            override fun newArray(size: Int): Array<ImageRefPoolSnapshot?> = arrayOfNulls(size)
        }
    }
}
