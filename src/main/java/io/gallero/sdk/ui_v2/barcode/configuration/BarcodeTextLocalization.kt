/*
 * Holds the screen's texts with English defaults; some, such as "%d/%d scanned", are format
 * patterns with %d slots. The map constructor copies the strings by reflection, so it picks up a
 * newly added String property without any change.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The barcode screen's texts; a configuration's "?name" text is looked up here by field name. */
@Parcelize
data class BarcodeTextLocalization(
    var userGuidance: String = "Move the finder over a barcode",
    var sheetTitle: String = "%d items",
    var sheetClearAllButton: String = "Clear all",
    var sheetSubmitButton: String = "Submit",
    var sheetStartScanningButton: String = "Start scanning",
    var sheetPlaceholderTitle: String = "No barcodes here!",
    var sheetPlaceholderSubtitle: String = "The barcodes you scan appear here.",
    var singleModeConfirmationSubmitButton: String = "Submit",
    var singleModeConfirmationCancelButton: String = "Close",
    var findAndPickSheetTitle: String = "%d/%d scanned",
    var findAndPickSheetItemSubtitle: String = "%d/%d added",
    var findAndPickConfirmationTitle: String = "All barcodes found. Submit them?",
    var findAndPickPartialScannedTitle: String = "Not all barcodes were found. Submit anyway?",
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionCloseButton: String = "Close",
    var accessibilityDescriptionFlashButton: String = "Flash",
    var accessibilityStateFlashOnButton: String = "On",
    var accessibilityStateFlashOffButton: String = "Off",
    var accessibilityDescriptionZoomButton: String = "Zoom",
    var accessibilityDescriptionFlipCameraButton: String = "Flip camera",
    var accessibilityStateFlipCameraFrontButton: String = "Front",
    var accessibilityStateFlipCameraBackButton: String = "Back",
) : Parcelable {

    /** Missing keys keep their English defaults. */
    constructor(source: Map<String, Any?>) : this() {
        // Matches each String-typed declared field to the source key of the same name and copies
        // only values that are Strings. Example: a map with "sheetSubmitButton" = "Send" and
        // "sheetTitle" = 3 sets sheetSubmitButton to "Send" and leaves sheetTitle at "%d items".
        // Keys that match no field are ignored.
        javaClass.declaredFields.filter { it.type == String::class.java && source[it.name] is String }.forEach {
            // The backing fields are private, so they must be made accessible before set can write
            // them.
            it.isAccessible = true
            it.set(this, source[it.name])
        }
    }

    // JSON goes through toMap to the reflective constructor above.
    constructor(json: JSONObject) : this(json.toMap())
}
