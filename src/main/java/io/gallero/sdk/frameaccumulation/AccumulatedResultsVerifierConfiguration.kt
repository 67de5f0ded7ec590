/*
 * Holds two mutable, Parcelable frame-accumulation thresholds and converts them to and from maps
 * and JSON. Building from a map or JSONObject falls back to the defaults 3 and 2 for absent keys.
 * toJson writes the same two keys back, so a round trip keeps both values.
 */
package io.gallero.sdk.frameaccumulation

import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

/**
 * A configuration object for accumulated results verifier.
 */
@Parcelize
data class AccumulatedResultsVerifierConfiguration constructor(
    /**
     * How many frames can be accumulated, default value is 3.
     */
    var maximumNumberOfAccumulatedFrames: Int = 3,
    /**
     * A minimum of how many frames or scanning results should be equal to be sure that accumulated result is good
     * default value is 2.
     */
    var minimumNumberOfRequiredFramesWithEqualScanningResult: Int = 2
) : Parcelable {

    /**
     * A present key must map to a non-null Number or the cast throws, and a Double such as 5.7
     * truncates to 5.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("maximumNumberOfAccumulatedFrames")) (source["maximumNumberOfAccumulatedFrames"] as Number).toInt() else 3,
        if (source.containsKey("minimumNumberOfRequiredFramesWithEqualScanningResult")) (source["minimumNumberOfRequiredFramesWithEqualScanningResult"] as Number).toInt() else 2
    )

    constructor(json: JSONObject) : this(json.toMap())


    /**
     * The config argument is not read, so the output always has exactly these two keys.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val o = JSONObject()
        o.put("maximumNumberOfAccumulatedFrames", maximumNumberOfAccumulatedFrames)
        o.put("minimumNumberOfRequiredFramesWithEqualScanningResult", minimumNumberOfRequiredFramesWithEqualScanningResult)
        return o
    }


    companion object {
        @JvmStatic fun default() = AccumulatedResultsVerifierConfiguration()
    }

    fun clone() = copy()
}
