/*
 * Holds the settings for decoding Data Matrix barcodes and moves them between three forms: a
 * key/value map or JSONObject read by the secondary constructors, JSON written by toJson, and an
 * Android Parcel written by writeToParcel and read by CREATOR. The JSON path writes enums through
 * their toJson form, while the Parcel path writes enum constant names and reads them back in the
 * same fixed field order. equals, hashCode and clone each cover the same five fields.
 */
package io.gallero.sdk.barcode

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * Configuration for the Datamatrix barcode format.
 */
data class BarcodeFormatDataMatrixConfiguration(
        /**
         * A regular expression to indicate what type of barcode is allowed.
         * If this property is empty, all barcode types are allowed.
         */
        override var regexFilter: String = "",

        /**
         * The minimum ratio of a decoded barcode length to its captured image size.
         */
        override var minimumSizeScore: Double = 0.0,

        /**
         * Enable this to add an additional quiet zone around your captured image.
         */
        override var addAdditionalQuietZone: Boolean = false,

        /**
         * Defines how GS1 data in the barcode is handled.
         */
        var gs1Handling: Gs1Handling = Gs1Handling.PARSE,

        /**
         * Defines the 2D decoding mode.
         */
        var twoDDecoderMode: TwoDDecodingMode = TwoDDecodingMode.HIGH_EFFORT
) : BarcodeFormatTwoDConfigurationBase(), Parcelable {

    /**
     * Same text that toJson writes under "_type"; the two must match.
     */
    override val _type: String = "BarcodeFormatDataMatrixConfiguration"

    // Missing keys fall back to the defaults; present keys must hold non-null values of the expected type.
    constructor(source: Map<String, Any?>) : this(
            if (source.containsKey("regexFilter")) source["regexFilter"] as String else "",
            if (source.containsKey("minimumSizeScore")) (source["minimumSizeScore"] as Number).toDouble() else 0.0,
            if (source.containsKey("addAdditionalQuietZone")) source["addAdditionalQuietZone"] as Boolean else false,
            if (source.containsKey("gs1Handling")) Gs1Handling.fromJson(source["gs1Handling"] as String)
            else Gs1Handling.PARSE,
            if (source.containsKey("twoDDecoderMode")) TwoDDecodingMode.fromJson(source["twoDDecoderMode"] as String)
            else TwoDDecodingMode.HIGH_EFFORT
    )

    /**
     * Converts the object to a map and delegates, so missing keys get the same defaults as the map
     * constructor.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Combines the fields in declaration order with the factor 31. Double.hashCode is based on the
     * bit pattern, which agrees with the compareTo test in equals, so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = regexFilter.hashCode()
        result = result * 31 + minimumSizeScore.hashCode()
        result = result * 31 + addAdditionalQuietZone.hashCode()
        result = result * 31 + gs1Handling.hashCode()
        result = result * 31 + twoDDecoderMode.hashCode()
        return result
    }

    /**
     * Builds a new instance from the current five field values.
     */
    override fun clone() = BarcodeFormatDataMatrixConfiguration(
            regexFilter,
            minimumSizeScore,
            addAdditionalQuietZone,
            gs1Handling,
            twoDDecoderMode
    )

    @Throws(JSONException::class)
    override fun toJson(config: ToJsonConfiguration): JSONObject {
        val json = JSONObject().also {
            it.put("_type", "BarcodeFormatDataMatrixConfiguration")
            it.put("regexFilter", regexFilter)
            it.put("minimumSizeScore", minimumSizeScore)
            it.put("addAdditionalQuietZone", addAdditionalQuietZone)
            // Enums go out in their toJson form, which the map constructor turns back with
            // fromJson.
            it.put("gs1Handling", gs1Handling.toJson())
            it.put("twoDDecoderMode", twoDDecoderMode.toJson())
        }
        return json
    }

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BarcodeFormatDataMatrixConfiguration) return false

        if (regexFilter != other.regexFilter) return false
        // compareTo is used instead of a plain != test, so NaN equals NaN while 0.0 and -0.0 count
        // as different, matching hashCode.
        if (minimumSizeScore.compareTo(other.minimumSizeScore) != 0) return false
        if (addAdditionalQuietZone != other.addAdditionalQuietZone) return false
        if (gs1Handling != other.gs1Handling) return false
        if (twoDDecoderMode != other.twoDDecoderMode) return false

        return true
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(regexFilter)
        dest.writeDouble(minimumSizeScore)
        // Written as 1 or 0; createFromParcel treats any non-zero value as true.
        dest.writeInt(if (addAdditionalQuietZone) 1 else 0)
        // Writes the constant name, not the toJson form, because createFromParcel rebuilds enums
        // with valueOf, which throws IllegalArgumentException on an unknown name.
        dest.writeString(gs1Handling.name)
        dest.writeString(twoDDecoderMode.name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<BarcodeFormatDataMatrixConfiguration> = object : Parcelable.Creator<BarcodeFormatDataMatrixConfiguration> {
            // Reads fields in exactly the order writeToParcel wrote them; a null string makes !!
            // throw NullPointerException.
            override fun createFromParcel(source: Parcel): BarcodeFormatDataMatrixConfiguration = BarcodeFormatDataMatrixConfiguration(
                    source.readString()!!,
                    source.readDouble(),
                    source.readInt() != 0,
                    Gs1Handling.valueOf(source.readString()!!),
                    TwoDDecodingMode.valueOf(source.readString()!!)
            )
            override fun newArray(size: Int): Array<BarcodeFormatDataMatrixConfiguration?> = arrayOfNulls(size)
        }

        /**
         * Gives an empty regexFilter, a score of 0.0, no added quiet zone, PARSE and HIGH_EFFORT.
         * JvmStatic lets Java call it on the class.
         */
        @JvmStatic
        fun default() = BarcodeFormatDataMatrixConfiguration()
    }
}
