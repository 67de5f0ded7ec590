package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class TwoLineMrzFinderLayoutPreset(
    /**
     * Example text for the first line of an MRZ field.
     */
    var mrzTextLine1: String = "I<USASMITH<<JACK<<<<<<<<<<<<<<<<<<<<",

    /**
     * Example text for the second line of an MRZ field.
     */
    var mrzTextLine2: String = "2342353464USA9602300M2904076<<<<<<<2",


    /**
     * Adjusted finder aspect ratio.
     * Defaults to 5.390625.
     */
    val adjustedFinderAspectRatio: Double = 5.390625

) : MrzFinderLayoutPreset(), Parcelable {
    override val _type = "TwoLineMRZFinderLayoutPreset"

    /**
     * A missing key falls back to the primary constructor's default. A key that is present but
     * holds null or the wrong type throws on the cast. The ratio accepts any Number, so an integer
     * 5 becomes 5.0.
     */
    constructor(source: Map<String, Any?>) : this(
        mrzTextLine1 = if (source.containsKey("mrzTextLine1")) source["mrzTextLine1"] as String else "I<USASMITH<<JACK<<<<<<<<<<<<<<<<<<<<",
        mrzTextLine2 = if (source.containsKey("mrzTextLine2")) source["mrzTextLine2"] as String else "2342353464USA9602300M2904076<<<<<<<2",
        adjustedFinderAspectRatio = if (source.containsKey("adjustedFinderAspectRatio")) (source["adjustedFinderAspectRatio"] as Number).toDouble() else 5.390625
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int {
        return 0
    }

    override fun toJson(config: io.gallero.sdk.common.ToJsonConfiguration): JSONObject {
        return JSONObject().also {
            // This writes the same string as the _type property, which spells "MRZ" in capitals,
            // unlike the class name.
            it.put("_type", "TwoLineMRZFinderLayoutPreset")
            it.put("mrzTextLine1", mrzTextLine1)
            it.put("mrzTextLine2", mrzTextLine2)
            it.put("adjustedFinderAspectRatio", adjustedFinderAspectRatio)
        }
    }

    /**
     * The copy gets the current values, so changing the var text lines on one instance does not
     * affect the other.
     */
    override fun clone(): TwoLineMrzFinderLayoutPreset {
        return TwoLineMrzFinderLayoutPreset(mrzTextLine1, mrzTextLine2, adjustedFinderAspectRatio)
    }

    /**
     * The write order must match the read order in createFromParcel, or values land in the wrong
     * fields. The flags parameter is not used.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.mrzTextLine1)
        dest.writeString(this.mrzTextLine2)
        dest.writeDouble(this.adjustedFinderAspectRatio)
    }

    companion object {
        @JvmStatic
        fun default() =
            TwoLineMrzFinderLayoutPreset()

        @JvmField
        val CREATOR = object : Parcelable.Creator<TwoLineMrzFinderLayoutPreset> {
            // The !! throws if the parcel gives back a null string where a text line is expected.
            override fun createFromParcel(parcel: Parcel): TwoLineMrzFinderLayoutPreset =
                TwoLineMrzFinderLayoutPreset(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readDouble(),
                )

            override fun newArray(size: Int): Array<TwoLineMrzFinderLayoutPreset?> = arrayOfNulls(size)
        }
    }
}
