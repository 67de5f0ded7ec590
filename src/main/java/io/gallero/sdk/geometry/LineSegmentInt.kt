/*
 * Represents a segment between two integer Point endpoints and moves it between maps, JSON objects
 * and parcels. JSON becomes a map that the map constructor parses; it expects nested x and y
 * entries under "start" and "end", the shape toJson writes. Parcels carry start, then end, as
 * nested parcelables, and CREATOR reads them back in that order.
 */
package io.gallero.sdk.geometry

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmField
import org.json.JSONException
import org.json.JSONObject

data class LineSegmentInt(
    val start: Point,
    val end: Point
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * toInt truncates toward zero, so an x of 2.7 becomes 2 and -2.7 becomes -2; a missing "start"
     * or "end" key makes getValue throw.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        start = (source.getValue("start") as Map<String, Any?>).let {
            Point(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt()
            )
        },
        end = (source.getValue("end") as Map<String, Any?>).let {
            Point(
                (it["x"] as Number).toInt(),
                (it["y"] as Number).toInt()
            )
        }
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("start", JSONObject().put("x", start.x).put("y", start.y))
            put("end", JSONObject().put("x", end.x).put("y", end.y))
        }
    }

    /**
     * Start must be written before end, because createFromParcel reads the two Points in that
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(start, flags)
        dest.writeParcelable(end, flags)
    }

    /**
     * Point's copy constructor gives the clone its own mutable endpoints, so changing them leaves
     * this segment untouched.
     */
    fun clone() = LineSegmentInt(
        Point(start),
        Point(end)
    )


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LineSegmentInt> {
            // A null Point read from the parcel fails the !! check with an exception.
            override fun createFromParcel(parcel: Parcel): LineSegmentInt = LineSegmentInt(
                start = parcel.readParcelable(LineSegmentInt::class.java.classLoader)!!,
                end = parcel.readParcelable(LineSegmentInt::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<LineSegmentInt?> = arrayOfNulls(size)
        }
    }
}
