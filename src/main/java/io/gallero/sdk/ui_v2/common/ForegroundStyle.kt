/*
 * Holds foreground settings for icon visibility, color and shadow, built from defaults, a map or a
 * JSON object and written back to JSON under the same keys. The map constructor repeats the
 * primary constructor's defaults, so an empty map yields the same values as default().
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Foreground style.
 */
@Parcelize
data class ForegroundStyle constructor(
    var iconVisible: Boolean = true,
    var color: GalleroColor = GalleroColor("#FFFFFF", false),
    var useShadow: Boolean = false
): Parcelable {
    internal constructor(source: Map<String, Any?>)
        : this(
        iconVisible = if (source.containsKey("iconVisible")) (source["iconVisible"] as Boolean) else true,
        color = if (source.containsKey("color")) {
            GalleroColor(source["color"] as String, false)
        } else GalleroColor("#FFFFFF", false),
        useShadow = if (source.containsKey("useShadow")) (source["useShadow"] as Boolean) else false,
    )

    internal constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("iconVisible", iconVisible)
            put("color", color.toJson())
            put("useShadow", useShadow)
        }
    }
    /**
     * The color is rebuilt from its value, so the copy does not share the original GalleroColor
     * instance.
     */
    fun clone(): ForegroundStyle {
        return ForegroundStyle(
            iconVisible = iconVisible,
            color = GalleroColor(color.value),
            useShadow = useShadow
        )
    }

    companion object {
        @JvmStatic
        fun default(): ForegroundStyle {
            return ForegroundStyle()
        }
    }
}
