/*
 * Stands for the choice of showing no intro image, with only a type tag as its state. Map and JSON
 * input are accepted but ignored. toJson returns just _type, which the sealed parent's factory
 * maps back to this class. The parcel form is one int, written and then read back so the stream
 * stays aligned.
 */
package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

class VinIntroNoImage() : VinScannerIntroImage(), Parcelable {
    override val _type = "VINIntroNoImage"

    /**
     * The map is never read, so its contents, including a wrong "_type", have no effect.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(source: Map<String, Any?>) : this()

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * A new instance is returned; since equals is not overridden, the copy is not equal to the
     * original.
     */
    override fun clone(): VinIntroNoImage {
        return VinIntroNoImage()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toJson(config: ToJsonConfiguration): JSONObject =
        JSONObject().apply {
            put("_type", _type)
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The image has no state; a single marker value is written.
            writeInt(1)
        }
    }

    companion object {
        /**
         * Returns a fresh object on every call rather than a cached one.
         */
        @JvmStatic
        fun default(): VinIntroNoImage = VinIntroNoImage()

        @JvmField
        val CREATOR = object : Parcelable.Creator<VinIntroNoImage> {
            override
            fun createFromParcel(source: Parcel): VinIntroNoImage =
                VinIntroNoImage().apply {
                    // Consume the marker value written by writeToParcel.
                    source.readInt()
                }

            override fun newArray(size: Int): Array<VinIntroNoImage?> = arrayOfNulls(size)
        }
    }
}
