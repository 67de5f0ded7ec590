/*
 * Represents a segment between two PointF endpoints and moves it between maps, JSON objects and
 * parcels. JSON becomes a map that the map constructor parses; it expects nested x and y entries
 * under "start" and "end", the same shape toJson emits. Parcels carry start, then end, as nested
 * parcelables, and CREATOR reads them back in that order.
 */
package io.gallero.sdk.geometry

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmField
import org.json.JSONException
import org.json.JSONObject

data class LineSegmentFloat(
    val start: PointF,
    val end: PointF
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Both "start" and "end" are required, and getValue throws when either is missing; coordinates
     * are narrowed to Float, so a Double 0.1 becomes the nearest float value.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        start = (source.getValue("start") as Map<String, Any?>).let {
            PointF(
                (it["x"] as Number).toFloat(),
                (it["y"] as Number).toFloat()
            )
        },
        end = (source.getValue("end") as Map<String, Any?>).let {
            PointF(
                (it["x"] as Number).toFloat(),
                (it["y"] as Number).toFloat()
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
     * The order here, start then end, must match the reads in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(start, flags)
        dest.writeParcelable(end, flags)
    }

    /**
     * Fresh PointF objects are built because PointF is mutable; sharing the originals would let a
     * change to the clone's endpoints alter this segment.
     */
    fun clone() = LineSegmentFloat(
        PointF(start.x, start.y),
        PointF(end.x, end.y)
    )


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LineSegmentFloat> {
            // The class loader lets the nested PointF be found on unmarshalling, and a null entry
            // fails the !! check with an exception.
            override fun createFromParcel(parcel: Parcel): LineSegmentFloat = LineSegmentFloat(
                start = parcel.readParcelable(LineSegmentFloat::class.java.classLoader)!!,
                end = parcel.readParcelable(LineSegmentFloat::class.java.classLoader)!!
            )

            override fun newArray(size: Int): Array<LineSegmentFloat?> = arrayOfNulls(size)
        }
    }
}
