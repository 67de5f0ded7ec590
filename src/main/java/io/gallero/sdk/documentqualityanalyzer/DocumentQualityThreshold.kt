/*
 * Holds the two threshold values for the document quality analyzer and converts them to and from a
 * map or JSONObject and an Android Parcel. Both values are plain doubles, so clone and every
 * conversion copy them directly.
 */
package io.gallero.sdk.documentqualityanalyzer

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Threshold settings for the DocumentQualityAnalyzer.
 *
 * @constructor
 * @param symbolQuality Symbol quality threshold.
 * @param symbolRatio Symbol ratio threshold.
 */
public data class DocumentQualityThreshold(
    public val symbolQuality: Double,
    public val symbolRatio: Double,
) : Parcelable {
    public fun clone(): DocumentQualityThreshold = DocumentQualityThreshold(
        this.symbolQuality,
        this.symbolRatio
    )

    /**
     * Both keys are required: getValue throws if one is missing. Any Number is accepted, so 1
     * becomes 1.0.
     */
    public constructor(source: Map<String, Any?>) : this(
        (source.getValue("symbolQuality") as Number).toDouble(),
        (source.getValue("symbolRatio") as Number).toDouble()
    )

    public constructor(json: JSONObject) : this(json.toMap())

    /**
     * The config argument is not consulted. The output always holds exactly the two keys that the
     * map constructor reads.
     */
    public fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("symbolQuality", symbolQuality)
        put("symbolRatio", symbolRatio)
    }

    public override fun describeContents(): Int = 0

    /**
     * Writes symbolQuality and then symbolRatio. createFromParcel reads them in this same order,
     * and swapping either side would exchange the two values.
     */
    public override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(this.symbolQuality)
        dest.writeDouble(this.symbolRatio)
    }

    public class Creator : Parcelable.Creator<DocumentQualityThreshold> {
        public override fun newArray(size: Int): Array<DocumentQualityThreshold?> = arrayOfNulls(size)

        public override fun createFromParcel(parcel: Parcel): DocumentQualityThreshold {
            val symbolQuality: Double
            val symbolRatio: Double
            symbolQuality = parcel.readDouble()
            symbolRatio = parcel.readDouble()
            return DocumentQualityThreshold(
                symbolQuality,
                symbolRatio
            )
        }
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<DocumentQualityThreshold> = Creator()
    }
}
