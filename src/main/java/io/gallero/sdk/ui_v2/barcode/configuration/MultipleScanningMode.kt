/*
 * Holds the settings of a barcode use case that scans several barcodes into a list, and converts
 * them to and from JSON. The map constructor starts from the primary constructor's defaults and
 * replaces only the fields whose keys are present, building each nested setting from its own
 * nested map. The JSONObject constructor turns the object into a map and hands it to the map
 * constructor. toJson writes every field back, and clone is built on a round trip through toJson
 * and the JSONObject constructor.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** Scans barcodes into a list, each once (UNIQUE) or counted (COUNTING), and returns the list on submit. */
@Parcelize
data class MultipleScanningMode(
    var mode: MultipleBarcodesScanningMode = MultipleBarcodesScanningMode.COUNTING,
    var sheet: Sheet = Sheet(),
    var sheetContent: SheetContent = SheetContent(),
    var manualCountEditDialog: ManualCountEditDialog = ManualCountEditDialog(),
    /** Milliseconds in which a barcode seen again is not counted again. */
    var countingRepeatDelay: Int = 1000,
    var allowEmptySubmission: Boolean = true,
    var barcodeInfoMapping: BarcodeInfoMapping = BarcodeInfoMapping(),
    var arOverlay: ArOverlayGeneralConfiguration = ArOverlayGeneralConfiguration(),
) : BarcodeUseCase() {
    /**
     * toJson writes this tag first. It is kept out of the parcel, and because it has a fixed
     * initializer, an instance restored from a parcel gets the same value again.
     */
    @IgnoredOnParcel
    override val _type: String = "MultipleScanningMode"

    /** Missing keys take the primary constructor's defaults. */
    constructor(source: Map<String, Any?>) : this() {
        (source["mode"] as String?)?.let { mode = MultipleBarcodesScanningMode.fromJson(it) }
        (source["sheet"] as Map<String, Any?>?)?.let { sheet = Sheet(it) }
        (source["sheetContent"] as Map<String, Any?>?)?.let { sheetContent = SheetContent(it) }
        (source["manualCountEditDialog"] as Map<String, Any?>?)?.let { manualCountEditDialog = ManualCountEditDialog(it) }
        (source["countingRepeatDelay"] as Number?)?.let { countingRepeatDelay = it.toInt() }
        (source["allowEmptySubmission"] as Boolean?)?.let { allowEmptySubmission = it }
        (source["barcodeInfoMapping"] as Map<String, Any?>?)?.let { barcodeInfoMapping = BarcodeInfoMapping(it) }
        (source["arOverlay"] as Map<String, Any?>?)?.let { arOverlay = ArOverlayGeneralConfiguration(it) }
    }

    /**
     * The map constructor casts nested values to Map and colour-like values to String. A present
     * key whose value has another type makes that cast throw ClassCastException. A key holding
     * null keeps its default, because the safe cast yields null and the let is skipped.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * Writes the keys the map constructor reads, plus _type, which that constructor does not read.
     */
    override fun toJson(config: ToJsonConfiguration): JSONObject = JSONObject().apply {
        put("_type", _type)
        put("mode", mode.toJson())
        put("sheet", sheet.toJson(config))
        put("sheetContent", sheetContent.toJson(config))
        put("manualCountEditDialog", manualCountEditDialog.toJson(config))
        put("countingRepeatDelay", countingRepeatDelay)
        put("allowEmptySubmission", allowEmptySubmission)
        put("barcodeInfoMapping", barcodeInfoMapping.toJson(config))
        put("arOverlay", arOverlay.toJson(config))
    }

    /**
     * Calling toJson() with no argument relies on the default that BarcodeUseCase declares, since
     * an override cannot add one. Every nested value is rebuilt by its constructor from the JSON.
     * The copy's barcodeItemMapper is then set to the very object the original holds, so both
     * clones share that mapper.
     */
    override fun clone(): MultipleScanningMode = MultipleScanningMode(toJson()).also {
        it.barcodeInfoMapping.barcodeItemMapper = barcodeInfoMapping.barcodeItemMapper
    }
}
