/*
 * Represents a medical-certificate intro image that carries no settings of its own, so every
 * construction path yields an equivalent instance. The map and JSON constructors accept input but
 * read nothing from it, and toJson emits only the type tag. Parceling writes one int that
 * createFromParcel reads back and ignores.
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
class MedicalCertificateIntroImage : IntroImage, Parcelable {

    override val _type: String = "MedicalCertificateIntroImage"

    constructor() : super()
    constructor(source: Map<String, @RawValue Any?>) : this()
    constructor(json: JSONObject) : this(json.toMap())

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MedicalCertificateIntroImage>
                = object : Parcelable.Creator<MedicalCertificateIntroImage> {

            // Reading the int keeps this in step with writeToParcel, so the parcel position
            // advances by exactly as much as was written.
            override fun createFromParcel(source: Parcel): MedicalCertificateIntroImage
                    = source.readInt().let { MedicalCertificateIntroImage() }

            override fun newArray(size: Int) = arrayOfNulls<MedicalCertificateIntroImage>(size)
        }

        @JvmStatic
        fun default(): MedicalCertificateIntroImage = MedicalCertificateIntroImage()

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

    override fun clone() = MedicalCertificateIntroImage()
}
