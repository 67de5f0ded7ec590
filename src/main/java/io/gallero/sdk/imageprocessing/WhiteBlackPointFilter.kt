/*
 * Defines a filter holding a black point and a white point as doubles, defaulting to 0.0 and 1.0.
 * It converts them to and from JSON, key-value maps and Android parcels. The map constructor
 * accepts any Number and widens it, so an Int 1 becomes 1.0, and it uses the default for a missing
 * key. The parcel form is the two doubles in a fixed order. Creator reads them back in that same
 * order. No code here checks that blackPoint stays below whitePoint or within 0 to 1.
 */
package io.gallero.sdk.imageprocessing

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class WhiteBlackPointFilter(
    var blackPoint: Double = 0.0,
    var whitePoint: Double = 1.0
) : ParametricFilter(), Parcelable {

    override val _type: String = "WhiteBlackPointFilter"

    constructor(source: Map<String, Any?>) : this(
        blackPoint = if (source.containsKey("blackPoint")) (source["blackPoint"] as Number).toDouble() else 0.0,
        whitePoint = if (source.containsKey("whitePoint")) (source["whitePoint"] as Number).toDouble() else 1.0
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject()
        .put("_type", "WhiteBlackPointFilter")
        .put("blackPoint", blackPoint)
        .put("whitePoint", whitePoint)

    override fun clone(): WhiteBlackPointFilter = WhiteBlackPointFilter(
        blackPoint = blackPoint,
        whitePoint = whitePoint
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Order matters: blackPoint is written first, and createFromParcel relies on reading it
        // first.
        dest.writeDouble(blackPoint)
        dest.writeDouble(whitePoint)
    }

    class Creator : Parcelable.Creator<WhiteBlackPointFilter> {
        override fun createFromParcel(parcel: Parcel): WhiteBlackPointFilter {
            // Kotlin evaluates arguments in call-site order, so the first readDouble fills
            // blackPoint and the second fills whitePoint, matching writeToParcel.
            return WhiteBlackPointFilter(
                blackPoint = parcel.readDouble(),
                whitePoint = parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<out WhiteBlackPointFilter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WhiteBlackPointFilter> = Creator()

        @JvmStatic
        fun default(): WhiteBlackPointFilter = WhiteBlackPointFilter()
    }
}
