/*
 * Configures the find-and-pick use case: the expected barcodes, the colours for completed, partial
 * and unscanned items, the sheet, the count edit dialog, the AR overlay and the two submit
 * dialogs. The map constructor replaces defaults only for keys present. toJson writes every field
 * plus a "_type" tag, and clone builds a new instance from that JSON.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/** Looks for the expected barcodes, counts each up to its expected count, and returns them on submit. */
@Parcelize
data class FindAndPickScanningMode(
    var scanningCompletedColor: GalleroColor = GalleroColor("?sbColorPositive", false),
    var scanningPartiallyColor: GalleroColor = GalleroColor("?sbColorWarning", false),
    var scanningNotScannedColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var allowPartialScan: Boolean = false,
    var expectedBarcodes: List<ExpectedBarcode> = emptyList(),
    /** Milliseconds in which a barcode seen again is not counted again. */
    var countingRepeatDelay: Int = 1000,
    var sheet: Sheet = Sheet(),
    var sheetContent: SheetContent = SheetContent(
        title = StyledText(text = "?findAndPickSheetTitle", color = GalleroColor("?sbColorOnSurface", false)),
        barcodeItemSubtitle = StyledText(text = "?findAndPickSheetItemSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    ),
    var manualCountEditDialog: ManualCountEditDialog = ManualCountEditDialog(),
    var arOverlay: ArOverlayFindAndPickConfiguration = ArOverlayFindAndPickConfiguration(),
    var confirmationAlertDialogEnabled: Boolean = false,
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?findAndPickConfirmationTitle", color = GalleroColor("?sbColorOnSurface", false)),
    ),
    var partialScannedAlertDialogEnabled: Boolean = true,
    var partialScannedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?findAndPickPartialScannedTitle", color = GalleroColor("?sbColorOnSurface", false)),
    ),
) : BarcodeUseCase() {
    /**
     * Because it is not in the primary constructor, it stays out of equals, hashCode and copy.
     * IgnoredOnParcel keeps it out of the parcel, and each instance sets it again from its
     * initializer.
     */
    @IgnoredOnParcel
    override val _type: String = "FindAndPickScanningMode"

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        (source["scanningCompletedColor"] as String?)?.let { scanningCompletedColor = GalleroColor(it, false) }
        (source["scanningPartiallyColor"] as String?)?.let { scanningPartiallyColor = GalleroColor(it, false) }
        (source["scanningNotScannedColor"] as String?)?.let { scanningNotScannedColor = GalleroColor(it, false) }
        (source["allowPartialScan"] as Boolean?)?.let { allowPartialScan = it }
        (source["expectedBarcodes"] as List<Map<String, Any?>>?)?.let { expectedBarcodes = it.map(::ExpectedBarcode) }
        (source["countingRepeatDelay"] as Number?)?.let { countingRepeatDelay = it.toInt() }
        (source["sheet"] as Map<String, Any?>?)?.let { sheet = Sheet(it) }
        (source["sheetContent"] as Map<String, Any?>?)?.let { sheetContent = SheetContent(it) }
        (source["manualCountEditDialog"] as Map<String, Any?>?)?.let { manualCountEditDialog = ManualCountEditDialog(it) }
        (source["arOverlay"] as Map<String, Any?>?)?.let { arOverlay = ArOverlayFindAndPickConfiguration(it) }
        (source["confirmationAlertDialogEnabled"] as Boolean?)?.let { confirmationAlertDialogEnabled = it }
        (source["confirmationAlertDialog"] as Map<String, Any?>?)?.let { confirmationAlertDialog = GalleroAlertDialog(it) }
        (source["partialScannedAlertDialogEnabled"] as Boolean?)?.let { partialScannedAlertDialogEnabled = it }
        (source["partialScannedAlertDialog"] as Map<String, Any?>?)?.let { partialScannedAlertDialog = GalleroAlertDialog(it) }
    }

    /**
     * Goes through toMap, so JSON follows the map rules; countingRepeatDelay accepts any Number
     * there, so 1500.0 becomes 1500.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * The colours are written by their own toJson with no config, while the nested objects take
     * the caller's config.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        // This class's map constructor does not read the tag; it names this use case in the
        // output.
        put("_type", _type)
        put("scanningCompletedColor", scanningCompletedColor.toJson())
        put("scanningPartiallyColor", scanningPartiallyColor.toJson())
        put("scanningNotScannedColor", scanningNotScannedColor.toJson())
        put("allowPartialScan", allowPartialScan)
        // Each expected barcode becomes one JSONArray entry, which ExpectedBarcode's map
        // constructor reads back one by one; an empty list is written as [].
        put("expectedBarcodes", JSONArray(expectedBarcodes.map { it.toJson(config) }))
        put("countingRepeatDelay", countingRepeatDelay)
        put("sheet", sheet.toJson(config))
        put("sheetContent", sheetContent.toJson(config))
        put("manualCountEditDialog", manualCountEditDialog.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
        put("confirmationAlertDialogEnabled", confirmationAlertDialogEnabled)
        put("confirmationAlertDialog", confirmationAlertDialog.toJson(config))
        put("partialScannedAlertDialogEnabled", partialScannedAlertDialogEnabled)
        put("partialScannedAlertDialog", partialScannedAlertDialog.toJson(config))
    }

    /**
     * The no-argument toJson call takes the default declared on BarcodeUseCase's toJson, because
     * an override cannot declare its own default. Every field is read back, so the copy holds new
     * nested objects rather than shared ones.
     */
    override fun clone(): FindAndPickScanningMode = FindAndPickScanningMode(toJson())
}
