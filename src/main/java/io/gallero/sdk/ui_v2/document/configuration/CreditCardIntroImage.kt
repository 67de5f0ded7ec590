/*
 * Defines the credit card variant of an intro image, which has no settings of its own. The map and
 * JSON constructors discard their input, and toJson emits only the _type tag.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

class CreditCardIntroImage() : IntroImage(), Parcelable {
    override val _type = "CreditCardIntroImage"
    companion object {
        @JvmStatic
        fun default() = CreditCardIntroImage()
        @JvmField
        val CREATOR = object: Parcelable.Creator<CreditCardIntroImage> {
            override fun createFromParcel(p0: Parcel) = CreditCardIntroImage().also {
                // Reads and drops the single int written by writeToParcel; skipping this read
                // would shift every later value in the parcel.
                p0.readInt() // ignore
            }

            override fun newArray(p0: Int) = arrayOfNulls<CreditCardIntroImage>(p0)
        }
    }
    constructor(source: Map<String, *>): this()
    constructor(json: JSONObject): this(json.toMap())
    override fun describeContents() = 0
    override fun toJson(config: ToJsonConfiguration) = JSONObject().apply {
        put("_type", _type)
    }
    /**
     * There is no state to copy, so cloning returns a fresh instance.
     */
    override fun clone() = CreditCardIntroImage()
    override fun writeToParcel(p0: Parcel, p1: Int) {
        p0.writeInt(1) // no values
    }
}
