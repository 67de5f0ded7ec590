/*
 * Represents the choice of no intro image and holds no settings, so each constructor yields an
 * equivalent instance, including those that take a map or JSON object and never read its contents.
 * toJson outputs just the type tag. The parcel form is one int that writeToParcel writes and
 * createFromParcel reads and discards, which keeps both sides aligned.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.RawValue
import org.json.JSONObject

@Keep
class NoIntroImage : IntroImage, Parcelable {

    override val _type: String = "NoIntroImage"

    constructor() : super()
    constructor(source: Map<String, @RawValue Any?>) : this()
    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoIntroImage>
                = object : Parcelable.Creator<NoIntroImage> {

            override fun createFromParcel(source: Parcel): NoIntroImage
                    = source.readInt().let { NoIntroImage() }

            override fun newArray(size: Int) = arrayOfNulls<NoIntroImage>(size)
        }

        @JvmStatic
        fun default(): NoIntroImage = NoIntroImage()

    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", _type)
        }
    }

    override fun clone() = NoIntroImage()
}
