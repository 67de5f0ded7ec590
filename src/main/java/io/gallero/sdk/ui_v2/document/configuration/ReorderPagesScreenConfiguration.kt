/*
 * Styles the page reordering screen as a parcelable data class whose defaults form a complete
 * look: top bar title and text buttons with background colours set here, an outline background, a
 * visible guidance text and the page label style. The map constructor starts from those defaults
 * and replaces a field only when its key holds a non-null value of the expected type. Each
 * replaced section is built from its own map alone. The JSONObject constructor converts through
 * toMap and takes the same path.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The reorder screen: its top bar, background, the guidance above the pages and the page label. */
@Parcelize
data class ReorderPagesScreenConfiguration(
    var topBarTitle: StyledText = StyledText(text = "?reorderTopBarTitle", color = GalleroColor("?sbColorOnPrimary", false)),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
        text = "?reorderTopBarBackButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionReorderTopBarBackButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var topBarConfirmButton: ButtonConfiguration = ButtonConfiguration(
        text = "?reorderTopBarConfirmButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionReorderTopBarConfirmButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(iconVisible = false, color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var guidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        visible = true,
        title = StyledText(text = "?reorderGuidanceTitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
    ),
    var pageTextStyle: StyledText = StyledText(text = "?reorderPageTitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Unchecked cast helper. An absent or null key gives null and skips the assignment; a
        // value that is not a Map throws ClassCastException.
        fun map(key: String) = source[key] as Map<String, Any?>?
        map("topBarTitle")?.let { topBarTitle = StyledText(it) }
        // The new button is built from the map alone, so keys it lacks fall to
        // ButtonConfiguration's own handling rather than to the back button text and accessibility
        // description written above.
        map("topBarBackButton")?.let { topBarBackButton = ButtonConfiguration(it) }
        // Unless the map sets it, iconVisible comes from ButtonConfiguration's map handling, not
        // from the false given in the default above.
        map("topBarConfirmButton")?.let { topBarConfirmButton = ButtonConfiguration(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        // Guidance is replaced whole; its visibility, title and background come from this map or
        // from UserGuidanceConfiguration's own defaults.
        map("guidance")?.let { guidance = UserGuidanceConfiguration(it) }
        // backgroundColor is the only plain string field here. pageTextStyle, like the other
        // sections, needs a nested map.
        map("pageTextStyle")?.let { pageTextStyle = StyledText(it) }
    }

    // Converts through toMap and then takes the map constructor's path, with the same rules for
    // missing and mistyped keys.
    constructor(json: JSONObject) : this(json.toMap())
}
