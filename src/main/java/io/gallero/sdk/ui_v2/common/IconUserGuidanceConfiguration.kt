/*
 * Groups a visibility flag with nested icon, title and background styles, and converts the group
 * to and from a map, a JSONObject and a Parcel, which @Parcelize generates. The map constructor
 * builds each nested style from its own sub-map. When a key is missing, it uses the same
 * theme-color defaults as the primary constructor. toJson passes its config down to each nested
 * style, and clone copies the group deeply by cloning each nested style.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Style configuration for various elements in the scanning flow
 */
@Parcelize
data class IconUserGuidanceConfiguration(
    /**
     * Icon and title visibility. Default is visible
     */
    var visible: Boolean = true,

    /**
     * Style of the icon
     */
    var icon: IconStyle = IconStyle(
        color = GalleroColor("?sbColorOnPrimary", false)
    ),

    /**
     * Style of the text
     */
    var title: StyledText = StyledText(
        color = GalleroColor("?sbColorOnPrimary", false)
    ),

    /**
     * Background style of the element
     */
    var background: BackgroundStyle = BackgroundStyle(
        fillColor = GalleroColor("?sbColorSurfaceLow", false)
    )
) : Parcelable {

    companion object {
        @JvmStatic
        fun default() = IconUserGuidanceConfiguration()
    }

    /**
     * These fallbacks repeat the primary constructor's defaults. If the two drift apart, a map
     * without a key will give a different style than default().
     */
    constructor(source: Map<String, Any?>) : this(
        if (source.containsKey("visible")) source["visible"] as Boolean else true,
        if (source.containsKey("icon")) {
            // The nested value must already be a Map, or the cast throws. The generic cast is
            // unchecked, so keys that are not strings are not caught here.
            IconStyle(source["icon"] as Map<String, Any?>)
        } else {
            IconStyle(
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        },
        if (source.containsKey("title")) {
            StyledText(source["title"] as Map<String, Any?>)
        } else {
            StyledText(
                color = GalleroColor("?sbColorOnPrimary", false)
            )
        },
        if (source.containsKey("background")) {
            BackgroundStyle(
                source["background"] as Map<String, Any?>
            )
        } else {
            BackgroundStyle(
                fillColor = GalleroColor("?sbColorSurfaceLow", false)
            )
        }
    ) {}

    /**
     * This only works if toMap turns nested JSON objects into Maps, because the casts in the map
     * constructor require them.
     */
    constructor(json: JSONObject): this (json.toMap())

    /**
     * Create a json representation of this configuration
     */
    fun toJson(config : ToJsonConfiguration = ToJsonConfiguration.default())
            : JSONObject = JSONObject().apply {
        put("visible", this@IconUserGuidanceConfiguration.visible)
        // The same config reaches every nested style, so one setting affects the whole tree.
        put("icon", this@IconUserGuidanceConfiguration.icon.toJson(config))
        put("title", this@IconUserGuidanceConfiguration.title.toJson(config))
        put("background", this@IconUserGuidanceConfiguration.background.toJson(config))
    }

    /**
     * Create a deep copy of this styling configuration
     */
    fun clone() = IconUserGuidanceConfiguration(
        visible = this.visible,
        icon = this.icon.clone(),
        title = this.title.clone(),
        background = this.background.clone()
    )
}
