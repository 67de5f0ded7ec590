/*
 * Holds the analyzer's compatibility mode, its two quality thresholds and the small-text flag as a
 * Parcelable. It can be built from a map or a JSONObject and written back with toJson under the
 * same four keys. Any absent key falls back to the primary constructor's default.
 */
package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration for different [DocumentQualityAnalyzerCompatibilityMode].
 */
@Parcelize
data class DocumentQualityAnalyzerCompatibilityModeConfiguration(
    val mode: DocumentQualityAnalyzerCompatibilityMode = DocumentQualityAnalyzerCompatibilityMode.V8,
    var minimumAcceptableQuality: DocumentQuality = DocumentQuality.REASONABLE,
    var minimumUncertainQuality: DocumentQuality = DocumentQuality.POOR,
    var inspectSmallText: Boolean = false
) : Parcelable {
    /**
     * A key that is present is cast directly, so a null or wrongly typed value throws instead of
     * falling back to the default.
     */
    constructor(source: Map<String, Any?>) : this(
        when {
            source.containsKey("mode") -> DocumentQualityAnalyzerCompatibilityMode.fromJson(source["mode"] as String)
            else -> DocumentQualityAnalyzerCompatibilityMode.V8
        },
        when {
            source.containsKey("minimumAcceptableQuality") -> DocumentQuality.fromJson(source["minimumAcceptableQuality"] as String)
            else -> DocumentQuality.REASONABLE
        },
        when {
            source.containsKey("minimumUncertainQuality") -> DocumentQuality.fromJson(source["minimumUncertainQuality"] as String)
            else -> DocumentQuality.POOR
        },
        when {
            source.containsKey("inspectSmallText") -> source["inspectSmallText"] as Boolean
            else -> false
        }
    )
    /**
     * Goes through toMap, so the same key and cast rules as the map constructor apply.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Passes every current field to copy, so later changes to the clone's var fields do not affect
     * this instance.
     */
    fun clone(): DocumentQualityAnalyzerCompatibilityModeConfiguration {
        return copy(mode, minimumAcceptableQuality, minimumUncertainQuality, inspectSmallText)
    }

    /**
     * Writes the same four keys the map constructor reads, with the enum values serialised through
     * their toJson.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("mode", mode.toJson())
        put("minimumAcceptableQuality", minimumAcceptableQuality.toJson())
        put("minimumUncertainQuality", minimumUncertainQuality.toJson())
        put("inspectSmallText", inspectSmallText)
    }

    companion object {
        /**
         * Lets Java callers use default() on the class itself, without going through Companion.
         */
        @JvmStatic
        fun default() = DocumentQualityAnalyzerCompatibilityModeConfiguration()
    }
}
