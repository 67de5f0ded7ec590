/*
 * Base of the parcelable filters that serialize to JSON; invoke rebuilds the matching subclass
 * from a map by its "_type" value.
 */
package io.gallero.sdk.imageprocessing

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * An image filter with its parameters; "_type" names the filter class in JSON.
 */
abstract class ParametricFilter : Parcelable {

    /**
     * Must equal the name that invoke matches, or rebuilding the filter fails.
     */
    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration): JSONObject

    abstract fun clone(): ParametricFilter

    companion object {
        /**
         * Dispatch is on the exact type names; a missing or unknown _type throws
         * IllegalArgumentException.
         */
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): ParametricFilter = when (val type = source["_type"]) {
            "GalleroBinarizationFilter" -> GalleroBinarizationFilter(source)
            "WhiteBlackPointFilter" -> WhiteBlackPointFilter(source)
            "CustomBinarizationFilter" -> CustomBinarizationFilter(source)
            else -> throw IllegalArgumentException("Unknown filter type: $type")
        }
    }
}
