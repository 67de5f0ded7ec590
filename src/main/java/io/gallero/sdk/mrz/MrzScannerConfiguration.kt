/*
 * Holds five scanner settings and converts them to and from a map, a JSONObject and a Parcel. The
 * defaults are: default frame accumulation, detection on, REJECT for incomplete results, no crops
 * and AUTO processing. The incomplete-result default differs from the parser configuration, which
 * uses ACCEPT. toJson writes each field under the same key that the map constructor reads, and the
 * map constructor falls back to each default when a key is missing.
 */
package io.gallero.sdk.mrz

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ProcessingMode
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.frameaccumulation.AccumulatedResultsVerifierConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 *  Configuration for [MrzScanner]
 *
 *  @property frameAccumulationConfiguration - Configuration for frame accumulation filter. See [AccumulatedResultsVerifierConfiguration] for details.
 *  @property enableDetection - Enable detection of the MRZ document.
 *  @property incompleteResultHandling - Defines how incomplete results are handled.
 *  @property returnCrops - Return crops in [MrzScannerResult].
 *  @property processingMode - Defines how image processing is handled.
 */
@Parcelize
public data class MrzScannerConfiguration(
    var frameAccumulationConfiguration: AccumulatedResultsVerifierConfiguration = AccumulatedResultsVerifierConfiguration(),
    var enableDetection: Boolean = true,
    var incompleteResultHandling: MrzIncompleteResultHandling = MrzIncompleteResultHandling.REJECT,
    var returnCrops: Boolean = false,
    var processingMode: ProcessingMode = ProcessingMode.AUTO
) : Parcelable {

    public companion object {
        @JvmStatic
        public fun default(): MrzScannerConfiguration = MrzScannerConfiguration()
    }

    /**
     * Present values are cast without checks, so a wrong type or a null value throws. For example,
     * "enableDetection" mapped to the string "true" throws rather than being read as a Boolean.
     */
    public constructor(source: Map<String, Any?>) : this(
        frameAccumulationConfiguration = if (source.containsKey("frameAccumulationConfiguration"))
            AccumulatedResultsVerifierConfiguration(source["frameAccumulationConfiguration"] as Map<String, Any>) else AccumulatedResultsVerifierConfiguration(),
        enableDetection = if (source.containsKey("enableDetection"))
            source["enableDetection"] as Boolean else true,
        incompleteResultHandling = if (source.containsKey("incompleteResultHandling"))
            MrzIncompleteResultHandling.fromJson(source["incompleteResultHandling"] as String) else MrzIncompleteResultHandling.REJECT,
        returnCrops = if (source.containsKey("returnCrops"))
            source["returnCrops"] as Boolean else false,
        processingMode = if (source.containsKey("processingMode"))
            ProcessingMode.fromJson(source["processingMode"] as String) else ProcessingMode.AUTO
    )

    public constructor(json: JSONObject) : this(json.toMap())

    /**
     * A plain copy() would leave both configurations sharing one frame accumulation object, so
     * that field is cloned separately. All the other fields are copied by value or reference as
     * they stand.
     */
    public fun clone(): MrzScannerConfiguration = copy(frameAccumulationConfiguration = frameAccumulationConfiguration.clone())

    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // Only the nested configuration receives config. The remaining fields are written as plain
        // values or through their own toJson.
        put("frameAccumulationConfiguration", frameAccumulationConfiguration.toJson(config))
        put("enableDetection", enableDetection)
        put("incompleteResultHandling", incompleteResultHandling.toJson())
        put("returnCrops", returnCrops)
        put("processingMode", processingMode.toJson())
    }
}
