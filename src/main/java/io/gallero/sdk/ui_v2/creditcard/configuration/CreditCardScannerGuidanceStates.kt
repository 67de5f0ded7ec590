/*
 * Holds the five message strings the credit card scanner shows for each guidance state. Each one
 * defaults to a fixed string starting with "?". It can be built from a map or a JSONObject,
 * written back with toJson, and parceled. The outer guidance configuration embeds it in its parcel
 * without a marker.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONObject

/**
 * Titles shown for the individual credit card scanning guidance states.
 */
data class CreditCardScannerGuidanceStates(
    var noCardFound: String = "?creditCardUserGuidanceNoCardFound",
    var scanningProgress: String = "?creditCardUserGuidanceScanningProgress",
    var tooDark: String = "?creditCardUserGuidanceTooDark",
    var tooSmall: String = "?creditCardUserGuidanceTooSmall",
    var badPerspective: String = "?creditCardUserGuidanceBadPerspective"
) : Parcelable {

    /**
     * A missing key keeps that field's default. A present key whose value is null or not a String
     * throws a cast exception.
     */
    constructor(source: Map<String, Any?>) : this(
        noCardFound = if (source.containsKey("noCardFound")) source["noCardFound"] as String else "?creditCardUserGuidanceNoCardFound",
        scanningProgress = if (source.containsKey("scanningProgress")) source["scanningProgress"] as String else "?creditCardUserGuidanceScanningProgress",
        tooDark = if (source.containsKey("tooDark")) source["tooDark"] as String else "?creditCardUserGuidanceTooDark",
        tooSmall = if (source.containsKey("tooSmall")) source["tooSmall"] as String else "?creditCardUserGuidanceTooSmall",
        badPerspective = if (source.containsKey("badPerspective")) source["badPerspective"] as String else "?creditCardUserGuidanceBadPerspective"
    )
    constructor(json: JSONObject) : this(toMap(json))

    override fun describeContents(): Int = 0

    /**
     * The keys match those the map constructor reads, so passing this output back through the
     * JSONObject constructor restores every field.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val obj = JSONObject()
        obj.put("noCardFound", this.noCardFound)
        obj.put("scanningProgress", this.scanningProgress)
        obj.put("tooDark", this.tooDark)
        obj.put("tooSmall", this.tooSmall)
        obj.put("badPerspective", this.badPerspective)

        return obj;
    }

    /**
     * Every field is an immutable String, so the shallow data class copy already gives an
     * independent object.
     */
    @Suppress("unused")
    fun clone(): CreditCardScannerGuidanceStates = copy()

    companion object {

        @Suppress("unused")
        @JvmField val CREATOR = object : Parcelable.Creator<CreditCardScannerGuidanceStates> {
            // The five strings are read in exactly the order writeToParcel writes them. A null
            // read for any of them throws at !!.
            override fun createFromParcel(source: Parcel): CreditCardScannerGuidanceStates {
                return CreditCardScannerGuidanceStates(
                    noCardFound = source.readString()!!,
                    scanningProgress = source.readString()!!,
                    tooDark = source.readString()!!,
                    tooSmall = source.readString()!!,
                    badPerspective = source.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<CreditCardScannerGuidanceStates?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns a new instance of [CreditCardScannerGuidanceStates] with the default values.
         */
        @JvmStatic
        @Suppress("unused")
        fun default() = CreditCardScannerGuidanceStates()
    }

    /**
     * The writes must stay in this order to match createFromParcel. Because no class name comes
     * first, whoever embeds this object has to read it back through CREATOR directly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(noCardFound)
            writeString(scanningProgress)
            writeString(tooDark)
            writeString(tooSmall)
            writeString(badPerspective)
        }
    }
}
