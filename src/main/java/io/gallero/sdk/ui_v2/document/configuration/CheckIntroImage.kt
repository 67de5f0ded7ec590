/*
 * Defines the check variant of an intro image, which carries no settings beyond its type tag. Its
 * JSON output holds only _type, and the map and JSON constructors ignore their input.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

class CheckIntroImage() : IntroImage(), Parcelable {
    override val _type = "CheckIntroImage"
    companion object {
        @JvmStatic
        fun default() = CheckIntroImage()
        @JvmField
        val CREATOR = object: Parcelable.Creator<CheckIntroImage> {
            override fun createFromParcel(p0: Parcel) = CheckIntroImage().also {
                // Consumes the placeholder int from writeToParcel so the parcel position stays
                // aligned for whatever is read next.
                p0.readInt() // ignore
            }

            override fun newArray(p0: Int) = arrayOfNulls<CheckIntroImage>(p0)
        }
    }
    constructor(source: Map<String, *>): this()
    constructor(json: JSONObject): this(json.toMap())
    override fun describeContents() = 0
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", _type)
    }
    override fun clone() = CheckIntroImage()
    override fun writeToParcel(p0: Parcel, p1: Int) {
        // Writes one int even though nothing is stored, and createFromParcel reads exactly one
        // back.
        p0.writeInt(1) // no values
    }
}
