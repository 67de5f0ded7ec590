/*
 * Bundles reference-count data, image data and an optional image source into one record that
 * converts to and from maps or JSONObject, parcels and copies. The map constructor and toJson
 * share the keys refInfo, imageInfo and imageSource, and JSONObject.NULL marks a missing source.
 * The parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.utils.RefCountedObjectProfile
import org.json.JSONObject

data class ImageRefProfile (

    /** Basic reference-counted-object info */
    var refInfo: RefCountedObjectProfile,

    /** Basic image info */
    var imageInfo: ImageProfile,

    /** Source of image (if not provided - source is unknown) */
    var imageSource: ImageSource?

) : Parcelable {

    /**
     * getValue throws NoSuchElementException for an absent key, so all three keys must exist;
     * imageSource may hold null or JSONObject.NULL to mean no source.
     */
    constructor(source: Map<String, Any?>) : this(
        refInfo = RefCountedObjectProfile(source.getValue("refInfo") as Map<String, Any?>),
        imageInfo = ImageProfile(source.getValue("imageInfo") as Map<String, Any?>),
        imageSource = if (source.getValue("imageSource") == null || source.getValue("imageSource") == JSONObject.NULL) {
            null
        } else {
            ImageSource(source.getValue("imageSource") as Map<String, Any?>)
        }
    )

    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageRefProfile> = object : Parcelable.Creator<ImageRefProfile> {
            override fun createFromParcel(source: Parcel): ImageRefProfile = ImageRefProfile(source)
            override fun newArray(size: Int): Array<ImageRefProfile?> = arrayOfNulls(size)
        }
    }

    /**
     * The int flag from writeToParcel decides the source: 0 yields null and nothing more is read,
     * and any other value reads an ImageSource next.
     */
    private constructor(source: Parcel) : this(
        refInfo = RefCountedObjectProfile.CREATOR.createFromParcel(source),
        imageInfo = ImageProfile.CREATOR.createFromParcel(source),
        imageSource = if (0 == source.readInt()) null else ImageSource.CREATOR.createFromParcel(source)
    )

    override fun describeContents(): Int = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("refInfo", refInfo.toJson(config))
        put("imageInfo", imageInfo.toJson(config))
        put("imageSource", imageSource?.toJson(config) ?: JSONObject.NULL)
    }

    
    fun clone(): ImageRefProfile {
        return ImageRefProfile(
            refInfo.clone(),
            imageInfo.clone(),
            imageSource?.clone()
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        refInfo.writeToParcel(dest, flags)
        imageInfo.writeToParcel(dest, flags)
        // The presence flag is written before the source so that the reader knows whether a source
        // follows.
        dest.writeInt(if (imageSource == null) 0 else 1).also { imageSource?.writeToParcel(dest, flags) }
    }
}
