/*
 * Sealed root of the three intro image choices. The map-based invoke reverses each subclass's
 * toJson by choosing the constructor from the "_type" entry. The static helpers build each variant
 * directly.
 */
package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class VinScannerIntroImage() : Parcelable {
    abstract val _type: String

    /**
     * Callers may omit config; the subclasses shown never read it.
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    abstract fun clone(): VinScannerIntroImage

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): VinScannerIntroImage =
            when (source["_type"]) {
                "VINIntroDefaultImage" -> VinIntroDefaultImage(source)
                "VINIntroNoImage" -> VinIntroNoImage(source)
                "VINIntroCustomImage" -> VinIntroCustomImage(source)
                else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
            }

        @JvmStatic
        fun vinIntroDefaultImage(): VinIntroDefaultImage = VinIntroDefaultImage.default()

        @JvmStatic
        fun vinIntroNoImage(): VinIntroNoImage = VinIntroNoImage.default()

        @JvmStatic
        fun vinIntroCustomImage(uri: String) = VinIntroCustomImage(uri)
    }
}
