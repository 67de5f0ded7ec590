/*
 * Describes an alert dialog and converts it from a map or JSONObject, to JSON, and to a copy whose
 * text parts and buttons are cloned; @Parcelize builds Parcel support from the primary
 * constructor's properties. The map constructor starts from all defaults and replaces only the
 * entries that are present and non-null. It builds each nested part through the constructors of
 * StyledText, GalleroColor and ButtonConfiguration, whose own map handling then applies.
 * GalleroDialogHandler carries one of these as its payload for GalleroDialogWrapper to draw.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * An alert dialog: title, subtitle, the colours of the dialog, its divider and the overlay behind
 * it, and up to three buttons (the action button shows only when visible).
 */
@Parcelize
data class GalleroAlertDialog(
    var title: StyledText = StyledText(text = "", color = GalleroColor("?sbColorOnSurface", false)),
    var subtitle: StyledText = StyledText(text = "", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var background: GalleroColor = GalleroColor("?sbColorSurfaceHigh", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var okButton: ButtonConfiguration = ButtonConfiguration(
        text = "OK",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var actionButton: ButtonConfiguration = ButtonConfiguration(
        visible = false,
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
    ),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(
        text = "Cancel",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
    ),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        // A second default instance supplies the three buttons when their keys are missing or
        // null. Each such button then matches the default button built there.
        val defaults = GalleroAlertDialog()
        (source["title"] as Map<String, Any?>?)?.let { title = StyledText(it) }
        (source["subtitle"] as Map<String, Any?>?)?.let { subtitle = StyledText(it) }
        (source["background"] as String?)?.let { background = GalleroColor(it, false) }
        (source["modalOverlayColor"] as String?)?.let { modalOverlayColor = GalleroColor(it, false) }
        (source["dividerColor"] as String?)?.let { dividerColor = GalleroColor(it, false) }
        // A present button map is read by ButtonConfiguration's own map constructor, so its
        // missing keys fall back to that class's defaults, not to this dialog's. For example, an
        // okButton of {"visible": true} gets the text "" instead of "OK".
        okButton = (source["okButton"] as Map<String, Any?>?)?.let { ButtonConfiguration(it) } ?: defaults.okButton
        actionButton = (source["actionButton"] as Map<String, Any?>?)?.let { ButtonConfiguration(it) } ?: defaults.actionButton
        cancelButton = (source["cancelButton"] as Map<String, Any?>?)?.let { ButtonConfiguration(it) } ?: defaults.cancelButton
    }

    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Colours are written with their own toJson(), while the texts and buttons are also handed
     * config.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("title", title.toJson(config))
        put("subtitle", subtitle.toJson(config))
        put("background", background.toJson())
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("dividerColor", dividerColor.toJson())
        put("okButton", okButton.toJson(config))
        put("actionButton", actionButton.toJson(config))
        put("cancelButton", cancelButton.toJson(config))
    }

    /**
     * The title, subtitle and buttons are cloned. background, modalOverlayColor and dividerColor
     * stay the same objects, because copy() passes unlisted properties through.
     */
    fun clone(): GalleroAlertDialog = copy(
        title = title.clone(), subtitle = subtitle.clone(),
        okButton = okButton.clone(), actionButton = actionButton.clone(), cancelButton = cancelButton.clone(),
    )

    companion object {
        @JvmStatic
        fun default() = GalleroAlertDialog()
    }
}
