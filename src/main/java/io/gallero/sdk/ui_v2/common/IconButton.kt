/*
 * Models an icon button's visibility, icon color and accessibility text as a parcelable value.
 * Building from JSON converts the object to a map first, and each missing key falls back to the
 * primary constructor's default. So an empty object gives a visible button with the default color
 * and an empty description.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Icon Button.
 */
@Parcelize
data class IconButton constructor(
    /** Visibility of the button. */
    var visible: Boolean = true,
    /** Color of the icon. */
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
    /** Accessibility description of the button. */
    var accessibilityDescription: String = ""
): Parcelable {
    internal constructor(source: Map<String, Any?>)
        : this(
        visible = if (source.containsKey("visible")) (source["visible"] as Boolean) else true,
        color = if (source.containsKey("color")) GalleroColor(source["color"] as String, false) else GalleroColor("#FFFFFF", false),
        accessibilityDescription = if (source.containsKey("accessibilityDescription")) (source["accessibilityDescription"] as String) else "",
    )

    internal constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            // Keys match those the map constructor reads, and all three fields are written even
            // when they equal the defaults.
            put("visible", visible)
            put("color", color.toJson())
            put("accessibilityDescription", accessibilityDescription)
        }
    }

    /**
     * Creates a new GalleroColor from the value instead of reusing the original color instance.
     */
    fun clone(): IconButton {
        return IconButton(
            visible = visible,
            color = GalleroColor(color.value),
            accessibilityDescription = accessibilityDescription
        )
    }

    companion object {
        @JvmStatic
        fun default(): IconButton {
            return IconButton()
        }
    }
}
