/*
 * Holds the colours, texts, buttons, placeholder and swipe settings of the sheet that lists
 * scanned barcodes, and converts them to and from JSON. The map constructor keeps each default
 * unless its key is present. Colour keys are read as strings and always wrapped with false as
 * GalleroColor's second argument, whatever the source held. Nested keys are read as maps and
 * passed to the nested types' map constructors. toJson writes every field under the same key, and
 * clone rebuilds a whole new object from that output. The shared textButton helper gives the
 * clear-all and submit buttons a style with a background built from "#00000000" for both colours.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The content of the sheet that lists the scanned barcodes. */
@Parcelize
data class SheetContent(
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var manualCountChangeEnabled: Boolean = true,
    var manualCountOutlineColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var manualCountChangeColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    var title: StyledText = StyledText(text = "?sheetTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var clearAllButton: ButtonConfiguration = textButton("?sheetClearAllButton"),
    var submitButton: ButtonConfiguration = textButton("?sheetSubmitButton"),
    var startScanningButton: ButtonConfiguration = ButtonConfiguration(
        text = "?sheetStartScanningButton",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var placeholderTitle: StyledText = StyledText(text = "?sheetPlaceholderTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var placeholderSubtitle: StyledText = StyledText(text = "?sheetPlaceholderSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var placeholderIconBackground: GalleroColor = GalleroColor("?sbColorOutline", false),
    var placeholderIcon: IconStyle = IconStyle(color = GalleroColor("?sbColorOnSurface", false)),
    var swipeToDelete: SwipeToDelete = SwipeToDelete(),
    var barcodeItemTitle: StyledText = StyledText(color = GalleroColor("?sbColorOnSurface", false)),
    var barcodeItemSubtitle: StyledText = StyledText(color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var barcodeItemImageVisible: Boolean = true,
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        (source["sheetColor"] as String?)?.let { sheetColor = GalleroColor(it, false) }
        (source["dividerColor"] as String?)?.let { dividerColor = GalleroColor(it, false) }
        (source["manualCountChangeEnabled"] as Boolean?)?.let { manualCountChangeEnabled = it }
        (source["manualCountOutlineColor"] as String?)?.let { manualCountOutlineColor = GalleroColor(it, false) }
        (source["manualCountChangeColor"] as String?)?.let { manualCountChangeColor = GalleroColor(it, false) }
        (source["title"] as Map<String, Any?>?)?.let { title = StyledText(it) }
        (source["clearAllButton"] as Map<String, Any?>?)?.let { clearAllButton = ButtonConfiguration(it) }
        (source["submitButton"] as Map<String, Any?>?)?.let { submitButton = ButtonConfiguration(it) }
        (source["startScanningButton"] as Map<String, Any?>?)?.let { startScanningButton = ButtonConfiguration(it) }
        (source["placeholderTitle"] as Map<String, Any?>?)?.let { placeholderTitle = StyledText(it) }
        (source["placeholderSubtitle"] as Map<String, Any?>?)?.let { placeholderSubtitle = StyledText(it) }
        (source["placeholderIconBackground"] as String?)?.let { placeholderIconBackground = GalleroColor(it, false) }
        (source["placeholderIcon"] as Map<String, Any?>?)?.let { placeholderIcon = IconStyle(it) }
        (source["swipeToDelete"] as Map<String, Any?>?)?.let { swipeToDelete = SwipeToDelete(it) }
        (source["barcodeItemTitle"] as Map<String, Any?>?)?.let { barcodeItemTitle = StyledText(it) }
        (source["barcodeItemSubtitle"] as Map<String, Any?>?)?.let { barcodeItemSubtitle = StyledText(it) }
        (source["barcodeItemImageVisible"] as Boolean?)?.let { barcodeItemImageVisible = it }
    }

    // The map constructor relies on toMap for its casts: nested objects must arrive as Map and
    // colours as String. A present value of any other type makes the cast throw
    // ClassCastException.
    constructor(json: JSONObject) : this(json.toMap())

    // config defaults to ToJsonConfiguration.default(), which lets clone call toJson() with no
    // arguments. The colour fields call their own toJson without config. The styled texts,
    // buttons, icon and swipe settings receive config and pass it down.
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        // The two booleans are written as they are, matching the Boolean? casts that read them
        // back in the map constructor.
        put("manualCountChangeEnabled", manualCountChangeEnabled)
        put("manualCountOutlineColor", manualCountOutlineColor.toJson())
        put("manualCountChangeColor", manualCountChangeColor.toJson())
        put("title", title.toJson(config))
        put("clearAllButton", clearAllButton.toJson(config))
        put("submitButton", submitButton.toJson(config))
        put("startScanningButton", startScanningButton.toJson(config))
        put("placeholderTitle", placeholderTitle.toJson(config))
        put("placeholderSubtitle", placeholderSubtitle.toJson(config))
        put("placeholderIconBackground", placeholderIconBackground.toJson())
        put("placeholderIcon", placeholderIcon.toJson(config))
        // Passes config down to the nested SwipeToDelete, the same way the text, button and icon
        // fields are handled.
        put("swipeToDelete", swipeToDelete.toJson(config))
        put("barcodeItemTitle", barcodeItemTitle.toJson(config))
        put("barcodeItemSubtitle", barcodeItemSubtitle.toJson(config))
        put("barcodeItemImageVisible", barcodeItemImageVisible)
    }

    // Every key is present in toJson's output, so the map constructor replaces each field with a
    // newly constructed value. Changing a nested button or text on the copy therefore leaves the
    // original as it was. A field whose value does not survive toJson and the map constructor
    // unchanged will differ in the copy.
    fun clone(): SheetContent = SheetContent(toJson())
}

/** A text button without a background, in the primary colour. */
internal fun textButton(text: String) = ButtonConfiguration(
    text = text,
    background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
    foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
)
