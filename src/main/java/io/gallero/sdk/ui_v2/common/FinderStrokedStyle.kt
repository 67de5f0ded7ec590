/*
 * Describes a stroked outline for the finder area as a parcelable style with mutable color, width
 * and corner radius. It is built from code defaults, a key-value map or a JSON object, and the
 * JSON constructor turns the object into a map and hands it to the map constructor. toJson writes
 * the fields back under the same keys, plus the type tag.
 */
package io.gallero.sdk.ui_v2.common

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Strokes the finder area.
 */
@Parcelize
data class FinderStrokedStyle constructor(
    /** Color of the stroke. */
    var strokeColor: GalleroColor = GalleroColor("#FFFFFFFF", false),
    /** Width of the stroke. */
    var strokeWidth: Double = 3.0,
    /** Corner radius of the stroked rect. */
    var cornerRadius: Double = 10.0
): FinderStyle() {
    /**
     * Same tag that toJson writes and that FinderStyle.invoke switches on to choose this subclass.
     */
    override val _type: String = "FinderStrokedStyle"

    internal constructor(source: Map<String, Any?>)
        : this(
        strokeColor = if (source.containsKey("strokeColor")) {
            GalleroColor(source["strokeColor"] as String, false)
        } else GalleroColor("#FFFFFFFF", false),
        strokeWidth = if (source.containsKey("strokeWidth")) (source["strokeWidth"] as Number).toDouble() else 3.0,
        cornerRadius = if (source.containsKey("cornerRadius")) (source["cornerRadius"] as Number).toDouble() else 10.0,
    )

    internal constructor(json: JSONObject) : this(json.toMap())

    override fun toJson(config: ToJsonConfiguration): JSONObject {
        return JSONObject().apply {
            put("_type", "FinderStrokedStyle")
            put("strokeColor", strokeColor.toJson())
            put("strokeWidth", strokeWidth)
            put("cornerRadius", cornerRadius)
        }
    }

    /**
     * Builds a fresh GalleroColor from the value instead of sharing the same color instance with
     * the original.
     */
    override fun clone(): FinderStrokedStyle {
        return FinderStrokedStyle(
            strokeColor = GalleroColor(strokeColor.value),
            strokeWidth = strokeWidth,
            cornerRadius = cornerRadius
        )
    }

    companion object {
        @JvmStatic
        fun default(): FinderStrokedStyle {
            return FinderStrokedStyle()
        }
    }
}
