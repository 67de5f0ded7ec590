/*
 * Holds the look of the cropping screen as a mutable, parcelable data class whose primary
 * constructor carries every default, so a no-argument instance is fully styled. The map
 * constructor first builds that all-default object through this(), then overwrites only the fields
 * whose key holds a non-null value. Nested sections go through their own map constructors, and
 * colour strings become GalleroColor with false as the second argument. A key holding a value of
 * another type makes its cast throw ClassCastException and aborts the whole build. The same class
 * serves both the standalone CroppingConfiguration and the scanner flow's DocumentScannerScreens.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The cropping screen: its top bar (title, cancel and confirm buttons), background, the colours of
 * the polygon, its magnetic lines and handles, and the bottom bar.
 */
@Parcelize
data class CroppingScreenConfiguration(
    var topBarTitle: StyledText = StyledText(text = "?croppingScreenTitle", color = GalleroColor("?sbColorOnPrimary", false)),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
        text = "?croppingTopBarCancelButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionCroppingTopBarCancelButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var topBarConfirmButton: ButtonConfiguration = ButtonConfiguration(
        text = "?croppingTopBarConfirmButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionCroppingTopBarConfirmButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(iconVisible = false, color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var croppingPolygonColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var croppingPolygonMagneticLineColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var croppingHandlerColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var bottomBar: CroppingBottomBar = CroppingBottomBar(),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        (source["topBarTitle"] as Map<String, Any?>?)?.let { topBarTitle = StyledText(it) }
        (source["topBarBackButton"] as Map<String, Any?>?)?.let { topBarBackButton = ButtonConfiguration(it) }
        (source["topBarConfirmButton"] as Map<String, Any?>?)?.let { topBarConfirmButton = ButtonConfiguration(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["croppingPolygonColor"] as String?)?.let { croppingPolygonColor = GalleroColor(it, false) }
        (source["croppingPolygonMagneticLineColor"] as String?)?.let { croppingPolygonMagneticLineColor = GalleroColor(it, false) }
        (source["croppingHandlerColor"] as String?)?.let { croppingHandlerColor = GalleroColor(it, false) }
        (source["bottomBar"] as Map<String, Any?>?)?.let { bottomBar = CroppingBottomBar(it) }
    }

    /**
     * Converts through toMap and then follows the map constructor's rules. A present section
     * replaces the whole default section and is built from its own map only. For example,
     * {"bottomBar": {}} swaps in CroppingBottomBar built from an empty map, not the
     * CroppingBottomBar() given above, and a topBarBackButton map with only a text key does not
     * start from the cancel accessibility description set above.
     */
    constructor(json: JSONObject) : this(json.toMap())
}
