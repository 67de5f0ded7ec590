/*
 * Records how an image was obtained and, optionally, its file path, converting to and from maps,
 * JSONObject and parcels. JSON stores the type as its constant name and a missing path as
 * JSONObject.NULL. The parcel holds the name and then the path, read back in that order.
 */
package io.gallero.sdk.image

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class ImageSource (

    /** Image source type */
    var type: ImageSourceType,

    /** File path of the image, if any */
    var filePath: String?

) : Parcelable {

    /**
     * The type key must hold an exact ImageSourceType name, or getValue or valueOf throws; the
     * filePath key must be present but may be null.
     */
    constructor(source: Map<String, Any?>) : this(
        type = ImageSourceType.fromJson(source.getValue("type") as String),
        filePath = if (source.getValue("filePath") == null || source.getValue("filePath") == JSONObject.NULL) {
            null
        } else {
            source.getValue("filePath") as String
        }
    )

    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ImageSource> = object : Parcelable.Creator<ImageSource> {
            override fun createFromParcel(source: Parcel): ImageSource = ImageSource(source)
            override fun newArray(size: Int): Array<ImageSource?> = arrayOfNulls(size)
        }
    }

    /**
     * readString returns the null written for a missing path, so a null filePath survives the
     * round trip.
     */
    private constructor(source: Parcel) : this(
        type = ImageSourceType.valueOf(source.readString()!!),
        filePath = source.readString()
    )

    override fun describeContents(): Int = 0

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("type", type.toJson())
        put("filePath", filePath ?: JSONObject.NULL)
    }

    
    /**
     * A shallow copy suffices because the fields are an enum and a String.
     */
    fun clone(): ImageSource {
        return ImageSource(
            type,
            filePath
        )
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeString(filePath)
    }
}
