/*
 * Describes a polygon's stroke and fill and converts it from a map or JSONObject, to JSON, and to
 * a copy with rebuilt colours. The map constructor repeats the defaults as literals, so a changed
 * default must be changed in both places. Numbers may arrive as any Number, so a strokeWidth of 3
 * becomes 3.0.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The look of a polygon drawn over the camera: stroke, fill, width and corner radius. */
@Parcelize
data class PolygonStyle(
    var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    var fillColor: GalleroColor = GalleroColor("#00000000", false),
    var strokeWidth: Double = 2.0,
    var cornerRadius: Double = 0.0,
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this(
        strokeColor = if (source.containsKey("strokeColor")) GalleroColor(source["strokeColor"] as String, false) else GalleroColor("#FFFFFFFF", false),
        fillColor = if (source.containsKey("fillColor")) GalleroColor(source["fillColor"] as String, false) else GalleroColor("#00000000", false),
        strokeWidth = if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 2.0,
        cornerRadius = if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 0.0,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("strokeColor", strokeColor.toJson())
        put("fillColor", fillColor.toJson())
        // Numbers are written as Double, so a width that was read as 3 is written back as 3.0.
        put("strokeWidth", strokeWidth)
        put("cornerRadius", cornerRadius)
    }

    /**
     * Both colours are rebuilt from their values, and the two Doubles are plain values.
     */
    fun clone(): PolygonStyle = copy(strokeColor = GalleroColor(strokeColor.value), fillColor = GalleroColor(fillColor.value))
}
