/*
 * Describes a background with a stroke color, a fill color and a stroke width, with the same map,
 * JSON, Parcel and clone conversions. In the map form each color is a plain string, which is
 * wrapped in a GalleroColor with the false flag. The width accepts any Number and is converted to
 * Double. toJson writes back the keys that the map constructor reads, and the Parcel holds the two
 * colors followed by the width.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import org.json.JSONObject

data class BackgroundStyle(
    /**
     * Stroke color.<br>
     * Default value = "#FFFFFFFF"
     */
    var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    /**
     * Background fill color.<br>
     * Default value = "#FFFFFF30"
     */
    var fillColor: GalleroColor = GalleroColor("#FFFFFF30", false),
    /**
     * Stroke width.<br>
     * Default value = 2.0
     */
    var strokeWidth: Double = 2.0
) : Parcelable {
    /**
     * Missing keys fall back to the defaults, but a key mapped to null throws on the non-null
     * cast. For example, {"strokeWidth": 3} gives a width of 3.0 with the default stroke and fill
     * colors.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("#FFFFFFFF", false),
        if (source.containsKey("fillColor")) GalleroColor(source["fillColor"] as String, false) else GalleroColor("#FFFFFF30", false),
        if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 2.0,
    )
    constructor(json: JSONObject) : this(json.toMap())

    override fun describeContents(): Int = 0
    /**
     * Each color is serialized by its own toJson, and the width is written as a plain double.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val result = JSONObject()
        result.put("strokeColor", this.strokeColor.toJson())
        result.put("fillColor", this.fillColor.toJson())
        result.put("strokeWidth", this.strokeWidth)
        return result
    }

    /**
     * Rebuilds each color from its value string, so the clone holds its own GalleroColor objects
     * rather than the original's.
     */
    fun clone(): BackgroundStyle {
        return BackgroundStyle(
            GalleroColor(this.strokeColor.value),
            GalleroColor(this.fillColor.value),
            this.strokeWidth,
        )
    }

    /**
     * The two colors are written before the width. CREATOR reads them back in this same order, so
     * neither side can be reordered alone.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        strokeColor.writeToParcel(dest, flags)
        fillColor.writeToParcel(dest, flags)
        dest.writeDouble(strokeWidth)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BackgroundStyle> {
            // Reads the stroke color, the fill color and then the double in the order
            // writeToParcel wrote them.
            override fun createFromParcel(parcel: Parcel) = BackgroundStyle(
                strokeColor = GalleroColor.CREATOR.createFromParcel(parcel),
                fillColor   = GalleroColor.CREATOR.createFromParcel(parcel),
                strokeWidth = parcel.readDouble()
            )

            override fun newArray(size: Int): Array<BackgroundStyle?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns a new BackgroundStyle with all defaults. Java callers can call it statically.
         */
        @JvmStatic
        fun default(): BackgroundStyle {
            return BackgroundStyle()
        }
    }
}
