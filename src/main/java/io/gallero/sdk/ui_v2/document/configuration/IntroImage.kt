/*
 * Defines the closed set of intro-image kinds and the ways to create them. A map is routed to the
 * subtype named by its _type string, and the static helpers build each kind directly for Java
 * callers. Every concrete subtype supplies its own tag, JSON form and copy.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONException
import org.json.JSONObject

sealed class IntroImage() : Parcelable {
    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): IntroImage {
            // Exact string comparison picks the subtype. A missing _type reads as null and, like
            // any unlisted name, falls to the else branch, which throws IllegalArgumentException
            // naming the value.
            return when {
                 source["_type"]  == "NoIntroImage" -> NoIntroImage(source)
                 source["_type"]  == "CustomImage" -> CustomImage(source)
                 source["_type"]  == "ReceiptsIntroImage" -> ReceiptsIntroImage(source)
                 source["_type"]  == "MedicalCertificateIntroImage" -> MedicalCertificateIntroImage(source)
                 source["_type"]  == "DocumentIntroImage" -> DocumentIntroImage(source)
                 source["_type"]  == "CheckIntroImage" -> CheckIntroImage(source)
                 source["_type"]  == "IdCardIntroImage" -> IdCardIntroImage(source)
                 source["_type"]  == "CreditCardIntroImage" -> CreditCardIntroImage(source)


                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }
        }

        @JvmStatic
        fun noIntroImage() = NoIntroImage()

        @JvmStatic
        fun customImage(uri: String) = CustomImage(uri)

        @JvmStatic
        fun receiptsIntroImage() = ReceiptsIntroImage()

        @JvmStatic
        fun medicalCertificateIntroImage() = MedicalCertificateIntroImage()

        @JvmStatic
        fun documentIntroImage() = DocumentIntroImage()

        @JvmStatic
        fun checkIntroImage() = CheckIntroImage()

        @JvmStatic
        fun idCardIntroImage() = IdCardIntroImage()

        @JvmStatic
        fun creditCardIntroImage() = CreditCardIntroImage()

    }
    /**
     * @param[config] JSONConfiguration = io.gallero.sdk.common.ToJsonConfiguration.default
     */
    @Throws(JSONException::class)
    abstract fun toJson(config: ToJsonConfiguration =  ToJsonConfiguration.default()): JSONObject
    /**
     * This discriminator is written by toJson and matched by invoke, so a subtype's value must be
     * one of the names handled there or its JSON cannot be read back.
     */
    abstract val `_type`: String
    /**
     * The return type is the base class, so callers that need the subtype must cast.
     */
    abstract fun clone(): IntroImage

}
