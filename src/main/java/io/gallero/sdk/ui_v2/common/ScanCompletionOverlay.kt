/*
 * Describes the overlay shown when a scan ends and converts it from a map or JSONObject, to JSON,
 * and to a copy. A key that is present must hold the right type, or its cast throws: a map for
 * message, strings for the colours and a Number for timeout. timeout goes through toInt(), so
 * 1500.9 becomes 1500. The map constructor repeats the colour defaults as literals, while a
 * missing message is taken from a freshly built default instance.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The overlay shown when a scan completes: message, icon colour, background and how long it shows (ms). */
@Parcelize
data class ScanCompletionOverlay(
    var message: StyledText = StyledText(text = "?scanCompletionOverlayMessage", color = GalleroColor("?sbColorOnPrimary", false)),
    var iconColor: GalleroColor = GalleroColor("?sbColorOnPrimary", false),
    var overlayBackgroundColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var timeout: Int = 1000,
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this(
        message = if (source.containsKey("message")) StyledText(source["message"] as Map<String, Any?>) else ScanCompletionOverlay().message,
        iconColor = if (source.containsKey("iconColor")) GalleroColor(source["iconColor"] as String, false) else GalleroColor("?sbColorOnPrimary", false),
        overlayBackgroundColor = if (source.containsKey("overlayBackgroundColor")) GalleroColor(source["overlayBackgroundColor"] as String, false) else GalleroColor("?sbColorModalOverlay", false),
        timeout = if (source.containsKey("timeout")) (source["timeout"] as Number).toInt() else 1000,
    )

    constructor(json: JSONObject) : this(json.toMap())

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("message", message.toJson(config))
        put("iconColor", iconColor.toJson())
        put("overlayBackgroundColor", overlayBackgroundColor.toJson())
        put("timeout", timeout)
    }

    /**
     * The message is cloned and both colours are rebuilt from their values; timeout is a plain
     * Int.
     */
    fun clone(): ScanCompletionOverlay = copy(message = message.clone(), iconColor = GalleroColor(iconColor.value), overlayBackgroundColor = GalleroColor(overlayBackgroundColor.value))
}
