/*
 * Holds a width and height pair as doubles and converts it to and from maps, JSON objects and
 * Android parcels. JSON input is turned into a map and read by the map constructor, while toJson
 * writes the same two keys back.
 */
package io.gallero.sdk.geometry

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

/**
 * @property width Width of the aspect ratio
 * @property height Height of the aspect ratio
 */
data class AspectRatio(
    val width: Double = 1.0,
    val height: Double = 1.0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * An absent key falls back to 1.0, but a key present with a null or non-numeric value makes
     * the cast throw; integers are widened, so {"width": 16} gives 16.0.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("width")) (source["width"] as Number).toDouble() else 1.0,
        if (source.containsKey("height")) (source["height"] as Number).toDouble() else 1.0
    )

    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The config argument is not read, and both fields are written every time.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("width", width)
            put("height", height)
        }
    }

    /**
     * Width must be written before height, because CREATOR reads the two doubles back in that
     * order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(width)
        dest.writeDouble(height)
    }

    fun clone() = AspectRatio(width, height)


    companion object {

        /** Creates a new instance with the default values.  */
        @JvmStatic
        fun default() = AspectRatio()

        @JvmField
        val CREATOR = object : Parcelable.Creator<AspectRatio> {
            override fun createFromParcel(parcel: Parcel): AspectRatio = AspectRatio(
                width = parcel.readDouble(),
                height = parcel.readDouble()
            )

            override fun newArray(size: Int): Array<AspectRatio?> = arrayOfNulls(size)
        }
    }
}
