package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Style configuration for an icon
 */
@Parcelize
data class IconStyle (
    /**
     * The visibility of the icon. Default is visible
     */
    var visible: Boolean = true,

    /**
     * The color of the icon. Default is white
     */
    var color: GalleroColor = GalleroColor("#FFFFFF", false)
) : Parcelable {

    /**
     * A missing key falls back to the field default. A key that is present but null fails the
     * non-null cast and throws.
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("visible")) source["visible"] as Boolean else true,
        if (source.containsKey("color")) {
            // The colour is read as a plain string, and anything else fails the cast.
            GalleroColor(source["color"] as String, false)
        } else {
            GalleroColor("#FFFFFF", false)
        }
    ) {}


    companion object {
        @JvmStatic
        fun default() = IconStyle()
    }

    /**
     * The JSON is turned into a map first, so the same missing-key defaults apply.
     */
    constructor(json: JSONObject): this (json.toMap())

    /**
     * Create a json representation of this configuration
     */
    fun toJson(config : ToJsonConfiguration = ToJsonConfiguration.default())
            : JSONObject = JSONObject().apply {
        put("visible", this@IconStyle.visible)
        put("color", this@IconStyle.color.toJson())
    }

    /**
    * Create a deep copy of this styling configuration
    */
    fun clone() = IconStyle(
        visible = this.visible,
        color = GalleroColor(this.color.value)
    )
}
