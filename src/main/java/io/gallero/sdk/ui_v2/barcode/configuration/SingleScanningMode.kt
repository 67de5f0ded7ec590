/*
 * Holds the settings of a barcode use case that returns a single barcode, optionally behind a
 * confirmation sheet, and converts them to and from JSON. The fields cover the sheet's texts,
 * colours and two buttons, the barcode info mapping and the AR overlay. The map constructor starts
 * from the defaults and replaces only the keys present; colours are read as strings and always
 * wrapped with false as GalleroColor's second argument. toJson writes every field plus the "_type"
 * tag. clone makes a round trip through JSON and then reattaches the original barcodeItemMapper.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** Scans one barcode and returns it, after a confirmation sheet when that is enabled. */
@Parcelize
data class SingleScanningMode(
    var confirmationSheetEnabled: Boolean = false,
    var barcodeImageVisible: Boolean = true,
    var barcodeTitle: StyledText = StyledText(color = GalleroColor("?sbColorOnSurface", false)),
    var barcodeSubtitle: StyledText = StyledText(color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var sheetColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var modalOverlayColor: GalleroColor = GalleroColor("?sbColorModalOverlay", false),
    var submitButton: ButtonConfiguration = ButtonConfiguration(
        text = "?singleModeConfirmationSubmitButton",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var cancelButton: ButtonConfiguration = ButtonConfiguration(
        text = "?singleModeConfirmationCancelButton",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("#00000000", false), 1.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorPrimary", false)),
    ),
    var barcodeInfoMapping: BarcodeInfoMapping = BarcodeInfoMapping(),
    var arOverlay: ArOverlayGeneralConfiguration = ArOverlayGeneralConfiguration(),
) : BarcodeUseCase() {
    /**
     * The first key toJson writes. It is excluded from the parcel and gets this value again from
     * its initializer whenever an instance is created, including on unparcelling.
     */
    @IgnoredOnParcel
    override val _type: String = "SingleScanningMode"

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        (source["confirmationSheetEnabled"] as Boolean?)?.let { confirmationSheetEnabled = it }
        (source["barcodeImageVisible"] as Boolean?)?.let { barcodeImageVisible = it }
        (source["barcodeTitle"] as Map<String, Any?>?)?.let { barcodeTitle = StyledText(it) }
        (source["barcodeSubtitle"] as Map<String, Any?>?)?.let { barcodeSubtitle = StyledText(it) }
        (source["sheetColor"] as String?)?.let { sheetColor = GalleroColor(it, false) }
        (source["dividerColor"] as String?)?.let { dividerColor = GalleroColor(it, false) }
        (source["modalOverlayColor"] as String?)?.let { modalOverlayColor = GalleroColor(it, false) }
        (source["submitButton"] as Map<String, Any?>?)?.let { submitButton = ButtonConfiguration(it) }
        (source["cancelButton"] as Map<String, Any?>?)?.let { cancelButton = ButtonConfiguration(it) }
        (source["barcodeInfoMapping"] as Map<String, Any?>?)?.let { barcodeInfoMapping = BarcodeInfoMapping(it) }
        (source["arOverlay"] as Map<String, Any?>?)?.let { arOverlay = ArOverlayGeneralConfiguration(it) }
    }

    /**
     * Converts through toMap so the map constructor can cast nested values to Map. A present value
     * with an unexpected type throws ClassCastException during that cast, while a null value keeps
     * the default.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Writes the keys the map constructor reads, plus _type, which that constructor ignores. Only
     * the nested objects receive config.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("confirmationSheetEnabled", confirmationSheetEnabled)
        put("barcodeImageVisible", barcodeImageVisible)
        put("barcodeTitle", barcodeTitle.toJson(config))
        put("barcodeSubtitle", barcodeSubtitle.toJson(config))
        put("sheetColor", sheetColor.toJson())
        put("dividerColor", dividerColor.toJson())
        // modalOverlayColor is written through its own toJson, like the other colours, and takes
        // no config.
        put("modalOverlayColor", modalOverlayColor.toJson())
        put("submitButton", submitButton.toJson(config))
        put("cancelButton", cancelButton.toJson(config))
        put("barcodeInfoMapping", barcodeInfoMapping.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
    }

    /**
     * toJson() with no argument uses the default that BarcodeUseCase declares. All other fields of
     * the copy are newly built from JSON. barcodeItemMapper is assigned afterwards, so the
     * original and the clone share one mapper object.
     */
    override fun clone(): SingleScanningMode = SingleScanningMode(toJson()).also {
        it.barcodeInfoMapping.barcodeItemMapper = barcodeInfoMapping.barcodeItemMapper
    }
}
