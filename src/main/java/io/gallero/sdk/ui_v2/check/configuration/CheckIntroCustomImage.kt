/*
 * Describes an intro image that points at a custom image by uri, and converts it to and from a
 * map, a JSONObject and a Parcel. Each form carries only the uri, and the JSON form also carries
 * the "_type" tag.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Check intro image configuration that contains a custom image.
 *
 * @param uri The image uri of the custom image.
 *
 */
@Keep
data class CheckIntroCustomImage(
    var uri: String
) : CheckScannerIntroImage(), Parcelable {

    override val _type: String = "CheckIntroCustomImage"

    override fun clone(): CheckIntroCustomImage {
        return CheckIntroCustomImage(uri)
    }

    override fun describeContents(): Int = 0
    /**
     * Throws if "uri" is absent, since getValue is used, or if its value is not a String; any
     * other keys are ignored.
     */
    constructor(source: Map<String, Any?>) : this(
        source.getValue("uri") as String
    )
    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            // This literal matches _type above, so keep the two in step if either changes.
            put("_type", "CheckIntroCustomImage")
            put("uri", uri)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uri)
    }

    companion object CREATOR : Parcelable.Creator<CheckIntroCustomImage> {
        override fun createFromParcel(parcel: Parcel): CheckIntroCustomImage {
            // Reads back the one string that writeToParcel wrote; if that string is null, !!
            // throws.
            return CheckIntroCustomImage(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<CheckIntroCustomImage?> {
            return arrayOfNulls(size)
        }
    }
}
