/*
 * Defines a sealed family of MRZ finder layout presets that can be parcelled, cloned and written
 * to JSON. The companion rebuilds a preset from a map by matching its "_type" string exactly, and
 * also offers a factory for each preset that uses that preset's default constructor.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

sealed class MrzFinderLayoutPreset : Parcelable {
    abstract val _type: String
    abstract fun clone(): MrzFinderLayoutPreset
    /**
     * config defaults to ToJsonConfiguration.default(), and overriding subclasses inherit that
     * default because Kotlin does not let overrides redeclare it.
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject
    /**
     * A missing "_type" reads as null and falls to the else branch, so invoke throws
     * IllegalArgumentException rather than picking a preset.
     */
    companion object {
        // Picks the subclass named by the "_type" entry of the source map.
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): MrzFinderLayoutPreset = when (source["_type"]) {
            "TwoLineMRZFinderLayoutPreset" -> TwoLineMrzFinderLayoutPreset(source)
            "ThreeLineMRZFinderLayoutPreset" -> ThreeLineMrzFinderLayoutPreset(source)
            "NoLayoutPreset" -> NoLayoutPreset(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }

        @JvmStatic
        fun twoLineMrzFinderLayoutPreset(): TwoLineMrzFinderLayoutPreset =
            TwoLineMrzFinderLayoutPreset()

        @JvmStatic
        fun threeLineMrzFinderLayoutPreset(): ThreeLineMrzFinderLayoutPreset =
            ThreeLineMrzFinderLayoutPreset()

        @JvmStatic
        fun noLayoutPreset(): NoLayoutPreset = NoLayoutPreset()

    }
}
