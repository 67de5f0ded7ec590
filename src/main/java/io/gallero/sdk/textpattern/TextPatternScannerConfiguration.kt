package io.gallero.sdk.textpattern

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * <summary>
 * Holds all parameters needed to configure scanning and recognizing text content.
 * Additionally, it stores instance of the specified <see cref="ContentValidator"/> used for fuzzy text validation.
 * </summary>
**/
data class TextPatternScannerConfiguration(
        /** Maximum scanning and validation resolution. If 0, then the original image size is used for processing. */
        var ocrResolutionLimit: Int = 0,

        /** Maximum number of frames collected to be validated after the text was recognized. */
        var maximumNumberOfAccumulatedFrames: Int = 3,

        /** Number of required equal scanning results. If a certain raw text representation appears exactly for the number of times specified in this property among all processed frame,
         * then the validation for this raw text is triggered. At least 2 frames are needed to trigger the validation. It should never be higher than [maximumNumberOfAccumulatedFrames].
        */
        var minimumNumberOfRequiredFramesWithEqualScanningResult: Int = 2,

        /**
         * Use optimizations for single text line (for example serial number, for example: 5246z9v6-gl26mo54-aw). 
         * Suitable for objects such as serial number, SKU, license plate, boxes, envelopes, event tickets, wristbands, etc.
         * IMPORTANT NOTE: when this mode is enabled, then scanning multiple text lines is impossible. 
         */
        var optimizeSingleLine: Boolean = false,

        /** Validator used to find desired content. */
        var validator: ContentValidator = DefaultContentValidator()
        
): Parcelable {
    /**
     * Missing keys fall back to the same defaults as the primary constructor. Present keys must
     * hold a Number, Boolean or Map, or the cast throws. Numbers are truncated by toInt(), so 2.9
     * becomes 2.
     */
    constructor(source: Map<String, Any?>): this(
            ocrResolutionLimit = if (source.containsKey("ocrResolutionLimit")) (source.get("ocrResolutionLimit") as Number).toInt() else 0,
            maximumNumberOfAccumulatedFrames = if (source.containsKey("maximumNumberOfAccumulatedFrames")) (source.get("maximumNumberOfAccumulatedFrames") as Number).toInt() else 3,
            minimumNumberOfRequiredFramesWithEqualScanningResult = if (source.containsKey("minimumNumberOfRequiredFramesWithEqualScanningResult")) (source.get("minimumNumberOfRequiredFramesWithEqualScanningResult") as Number).toInt() else 2,
            optimizeSingleLine = if (source.containsKey("optimizeSingleLine")) source.get("optimizeSingleLine") as Boolean else false,
            validator = if (source.containsKey("validator")) ContentValidator(source.get("validator") as Map<String, Any?>) else DefaultContentValidator())

    /**
     * JSON goes through toMap, so the defaults and casts of the map constructor apply here too.
     */
    constructor(json: JSONObject): this(json.toMap())

    companion object {
        /** Instance with default values. */
        @JvmStatic
        fun default(): TextPatternScannerConfiguration = TextPatternScannerConfiguration()

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextPatternScannerConfiguration> {
            override fun createFromParcel(parcel: Parcel): TextPatternScannerConfiguration {
                // The read order must match writeToParcel exactly: three ints, the boolean as an
                // int, then the validator. The `!!` relies on writeToParcel always writing a
                // non-null validator.
                return TextPatternScannerConfiguration(
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readParcelable<ContentValidator>(TextPatternScannerConfiguration::class.java.classLoader)!!,
                )
            }

            override fun newArray(size: Int): Array<TextPatternScannerConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike the data class copy(), which is shallow, this clones the validator, so changing the
     * clone's validator leaves the original untouched.
     */
    fun clone(): TextPatternScannerConfiguration = TextPatternScannerConfiguration(
            ocrResolutionLimit = ocrResolutionLimit,
            maximumNumberOfAccumulatedFrames = maximumNumberOfAccumulatedFrames,
            minimumNumberOfRequiredFramesWithEqualScanningResult = minimumNumberOfRequiredFramesWithEqualScanningResult,
            optimizeSingleLine = optimizeSingleLine,
            validator = validator.clone())

    // ----------------------------------------------------------------------

    /** Creates a JSON object representing the serializable properties of this [TextPatternScannerConfiguration] instance */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        // These keys match those read by the map constructor, so a config turned into JSON can be
        // rebuilt with the JSONObject constructor.
        put("ocrResolutionLimit", ocrResolutionLimit)
        put("maximumNumberOfAccumulatedFrames", maximumNumberOfAccumulatedFrames)
        put("minimumNumberOfRequiredFramesWithEqualScanningResult", minimumNumberOfRequiredFramesWithEqualScanningResult)
        put("optimizeSingleLine", optimizeSingleLine)
        put("validator", validator.toJson(config))
    }
    // ----------------------------------------------------------------------

    override fun describeContents(): Int = 0
    /**
     * The field order must stay in sync with CREATOR.createFromParcel. The boolean is written as
     * 1/0 because it is read back as readInt() != 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ocrResolutionLimit)
        dest.writeInt(maximumNumberOfAccumulatedFrames)
        dest.writeInt(minimumNumberOfRequiredFramesWithEqualScanningResult)
        dest.writeInt(if (optimizeSingleLine) 1 else 0)
        dest.writeParcelable(validator, flags)
    }
}
