/*
 * Defines a parametric filter whose only setting is an output mode, and converts it to and from
 * JSON, key-value maps and Android parcels. The JSON constructor turns the object into a map and
 * delegates to the map constructor. toJson writes a type tag plus the mode. The parcel form is
 * just the enum constant's name, which Creator turns back into the constant with valueOf.
 */
package io.gallero.sdk.imageprocessing

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

data class GalleroBinarizationFilter @JvmOverloads constructor(
    var outputMode: OutputMode = OutputMode.BINARY
) : ParametricFilter(), Parcelable {

    override val _type: String = "GalleroBinarizationFilter"

    constructor(source: Map<String, Any?>) : this(
        outputMode = if (source.containsKey("outputMode")) OutputMode.fromJson(source["outputMode"] as String) else OutputMode.BINARY
    )

    constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject()
        .put("_type", "GalleroBinarizationFilter")
        .put("outputMode", outputMode.toJson())

    override fun clone(): GalleroBinarizationFilter = GalleroBinarizationFilter(
        outputMode = outputMode
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Writes exactly one string, the constant name, so createFromParcel must read exactly one
        // string in return.
        dest.writeString(outputMode.name)
    }

    class Creator : Parcelable.Creator<GalleroBinarizationFilter> {
        override fun createFromParcel(parcel: Parcel): GalleroBinarizationFilter {
            return GalleroBinarizationFilter(
                outputMode = OutputMode.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<out GalleroBinarizationFilter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GalleroBinarizationFilter> = Creator()

        @JvmStatic
        fun default(): GalleroBinarizationFilter = GalleroBinarizationFilter()
    }
}
