/*
 * Represents the intro choice that shows the default check image. It holds no data, so each
 * serialized form is only a marker. The JSON holds just the "_type" tag, and the parcel holds one
 * placeholder int that createFromParcel reads and drops.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Check Scanner intro configuration with the default check image.
 */
@Keep
class CheckIntroDefaultImage() : CheckScannerIntroImage(), Parcelable {
    override val _type: String = "CheckIntroDefaultImage"

    override fun describeContents(): Int = 0
    override fun clone(): CheckIntroDefaultImage {
        return CheckIntroDefaultImage()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads this int and discards it. The write and the read must stay paired
        // so that any later fields in a shared parcel stay lined up.
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<CheckIntroDefaultImage> {
        @JvmStatic
        fun default() = CheckIntroDefaultImage()

        override fun createFromParcel(parcel: Parcel): CheckIntroDefaultImage {
            parcel.readInt()
            return CheckIntroDefaultImage()
        }

        override fun newArray(size: Int): Array<CheckIntroDefaultImage?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * The map is ignored, so any map, even an empty one, gives the same object.
     */
    constructor(source: Map<String, Any?>) : this()
    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", "CheckIntroDefaultImage")
        }
    }
}
