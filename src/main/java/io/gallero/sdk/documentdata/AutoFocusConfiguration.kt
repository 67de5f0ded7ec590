/*
 * Parcelable extractor configuration element holding a single sensitivity threshold, defaulting to
 * 0.02. It can be built from JSON or a map and written back to JSON tagged with its _type.
 */
package io.gallero.sdk.documentdata

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class AutoFocusConfiguration(var sensitivityThreshold: Double = 0.02) : DocumentDataExtractorConfigurationElement(), Parcelable {
    constructor(json: JSONObject) : this (
        json.toMap()
    )

    /**
     * A missing key gives 0.02, and any Number is widened, so 1 becomes 1.0. A present value that
     * is null or not a Number makes the cast throw.
     */
    constructor(source: Map<String, Any?>) : this (
        if (source.containsKey("sensitivityThreshold")) (source["sensitivityThreshold"] as Number).toDouble() else 0.02
    )

    /**
     * Not parcelled because it is a constant that is re-initialized when the object is recreated.
     */
    @IgnoredOnParcel
    override val _type: String = "AutoFocusConfiguration"

    override fun clone(): AutoFocusConfiguration = AutoFocusConfiguration(sensitivityThreshold = sensitivityThreshold)

    /**
     * The config argument is ignored; the written keys match what the map constructor reads, so
     * JSON round-trips keep the threshold.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("sensitivityThreshold", sensitivityThreshold)
    }

    companion object {

        @JvmStatic
        fun default(): AutoFocusConfiguration = AutoFocusConfiguration()

    }

}
