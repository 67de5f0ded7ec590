/*
 * Holds the zoom overlay settings: the overlay color and the close button's text, accessibility
 * description and styles. An instance comes from the defaults, from a map, or from a JSONObject
 * that is first turned into a map, and toJson writes it back out under the same keys. The map
 * constructor repeats the primary constructor's defaults for any key that is absent. As a
 * Parcelable it can be passed between Android components.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import kotlinx.parcelize.Parcelize
import org.json.JSONException
import org.json.JSONObject

@Parcelize
data class ZoomOverlay(

    /**
     * Default: '?sbColorModalOverlay'
     *
     * - value: a gallero color value
     */
    var overlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay"),

    /**
     * Default:
     * - label: '?zoomOverlayCancelButtonText'
     * - accessibilityDescription: '?accessibilityDescriptionZoomOverlayCancelButton'
     * - foregroundStyle: color '?sbColorOnPrimary'
     * - backgroundStyle: fill color '#00000000', stroke width 0.0
     */
    var closeButton: ButtonConfiguration = ButtonConfiguration(
        text = "?zoomOverlayCancelButtonText",
        accessibilityDescription = "?accessibilityDescriptionZoomOverlayCancelButton",
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary")),
        background = BackgroundStyle(fillColor = GalleroColor("#00000000"), strokeWidth = 0.0),
    ),
) : Parcelable {

    /**
     * Each field falls back to its default only when its key is absent; a key that is present but
     * holds a value of another type fails the cast and throws.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this(
        overlayColor = if (source.containsKey("overlayColor")) {
            GalleroColor(source["overlayColor"] as String)
        } else {
            GalleroColor("?sbColorModalOverlay")
        },
        closeButton = if (source.containsKey("closeButton")) {
            ButtonConfiguration(source["closeButton"] as Map<String, Any?>)
        } else {
            ButtonConfiguration(
                text = "?zoomOverlayCancelButtonText",
                accessibilityDescription = "?accessibilityDescriptionZoomOverlayCancelButton",
                foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary")),
                background = BackgroundStyle(fillColor = GalleroColor("#00000000"), strokeWidth = 0.0),
            )
        },
    )

    /**
     * The JSON goes through toMap and then the map constructor, so the same keys and defaults
     * apply.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Unlike the data-class copy(), which reuses the same nested objects, this builds a new
     * GalleroColor and calls closeButton.clone().
     */
    fun clone(): ZoomOverlay = ZoomOverlay(
        overlayColor = GalleroColor(overlayColor.value),
        closeButton = closeButton.clone()
    )

    /**
     * The config is passed only to the close button, since the color is written with its own
     * toJson.
     */
    @Throws(JSONException::class)
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject().apply {
            put("overlayColor", overlayColor.toJson())
            put("closeButton", closeButton.toJson(config))
        }
    }

    companion object {

        /**
         * Each call returns a new instance built entirely from defaults.
         */
        @JvmStatic
        fun default(): ZoomOverlay = ZoomOverlay()
    }
}
