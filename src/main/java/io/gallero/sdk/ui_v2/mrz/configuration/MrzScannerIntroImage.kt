/*
 * Sealed base for the intro image variants, each parcelable, cloneable and written to JSON with a
 * "_type" discriminator. invoke passes the whole map on to the chosen subclass, which reads its
 * own fields from it.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class MrzScannerIntroImage : Parcelable {
    abstract val _type: String
    abstract fun clone(): MrzScannerIntroImage
    /**
     * Overrides inherit this default for config, because Kotlin does not let them declare their
     * own.
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
    companion object {

        // Picks the subclass named by the "_type" entry of the source map.
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): MrzScannerIntroImage = when (source["_type"]) {
            "MrzIntroDefaultImage" -> MrzIntroDefaultImage(source)
            "MrzIntroNoImage" -> MrzIntroNoImage(source)
            "MrzIntroCustomImage" -> MrzIntroCustomImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        @JvmStatic
        fun mrzIntroDefaultImage(): MrzIntroDefaultImage = MrzIntroDefaultImage()
        @JvmStatic
        fun mrzIntroNoImage(): MrzIntroNoImage = MrzIntroNoImage()
        /**
         * This is the only factory here that takes data, since the custom variant is the only one
         * with a field.
         */
        @JvmStatic
        fun mrzIntroCustomImage(uri: String): MrzIntroCustomImage = MrzIntroCustomImage(uri)

    }
}
