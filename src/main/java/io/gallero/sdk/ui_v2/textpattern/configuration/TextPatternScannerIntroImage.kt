/*
 * Picks the text pattern intro screen's image kind from a map: invoke reads "_type" and hands the
 * whole map to the matching one of six kinds. Copying and JSON writing are left to each kind
 * through clone and toJson.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/** The image of the text pattern screen's introduction; each kind writes the "_type" that invoke reads back. */
sealed class TextPatternScannerIntroImage : Parcelable {
    abstract val _type: String
    abstract fun clone(): TextPatternScannerIntroImage
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * A missing, null or unrecognised "_type" throws IllegalArgumentException naming the
         * value, for example "Unknown child class name: null".
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): TextPatternScannerIntroImage = when (source["_type"]) {
            "TextPatternIntroMeterDevice" -> TextPatternIntroMeterDevice(source)
            "TextPatternIntroShippingContainer" -> TextPatternIntroShippingContainer(source)
            "TextPatternIntroGeneralField" -> TextPatternIntroGeneralField(source)
            "TextPatternIntroAlphabeticField" -> TextPatternIntroAlphabeticField(source)
            "TextPatternIntroNoImage" -> TextPatternIntroNoImage(source)
            "TextPatternIntroCustomImage" -> TextPatternIntroCustomImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}
