/*
 * Represents the intro choice that shows no image at all. Like the default-image variant it has no
 * fields. Its JSON holds only the "_type" tag and its parcel only a single placeholder int.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Check Scanner intro configuration without image.
 */
@Keep
class CheckNoImage() : CheckScannerIntroImage(), Parcelable {
    override val _type: String = "CheckNoImage"

    override fun describeContents(): Int = 0
    override fun clone(): CheckNoImage {
        return CheckNoImage()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<CheckNoImage> {
        @JvmStatic
        fun default() = CheckNoImage()

        override fun createFromParcel(parcel: Parcel): CheckNoImage {
            // Reads the placeholder int from writeToParcel so the parcel position stays aligned
            // for whatever comes next.
            parcel.readInt()
            return CheckNoImage()
        }

        override fun newArray(size: Int): Array<CheckNoImage?> {
            return arrayOfNulls(size)
        }
    }
    /**
     * No key of the map is read.
     */
    constructor(source: Map<String, Any?>) : this()
    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", "CheckNoImage")
        }
    }
}
