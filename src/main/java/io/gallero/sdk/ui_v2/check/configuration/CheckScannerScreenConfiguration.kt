/*
 * Describes the check scanner screen and builds it from a map or JSONObject: palette, texts,
 * camera and view finder, user guidance, the intro sheet, feedback, the two timeouts and the two
 * alerts. Each of the three Parcelable data classes starts from its defaults and then replaces
 * only the keys present in its source. Nested keys are handed as maps to the nested types'
 * constructors. The texts class instead copies its values by reflection. Unlike the barcode
 * configurations, none of these classes writes itself back to JSON. The alert helper builds both
 * default dialogs so that they share button texts.
 */
package io.gallero.sdk.ui_v2.check.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.check.CheckDocumentDetectionMode
import io.gallero.sdk.check.CheckScannerConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import io.gallero.sdk.geometry.AspectRatio
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Configuration of the check scanner screen. Missing keys of the JSON take the defaults; times are
 * milliseconds.
 */
@Parcelize
data class CheckScannerScreenConfiguration(
    var palette: Palette = Palette(),
    var localization: CheckScannerScreenTextLocalization = CheckScannerScreenTextLocalization(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOnSurface", false),
    var topBar: TopBarConfiguration = TopBarConfiguration(),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(),
    var introScreen: CheckScannerIntroScreenConfiguration = CheckScannerIntroScreenConfiguration(),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(title = StyledText(text = "?checkTopUserGuidance", color = GalleroColor("?sbColorOnPrimary", false))),
    var scanStatusUserGuidance: CheckScannerGuidanceConfiguration = CheckScannerGuidanceConfiguration(),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(),
    var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(aspectRatio = AspectRatio(2.4, 1.0)),
    var exampleOverlayVisible: Boolean = false,
    var scanningProgress: CheckScanningProgressConfiguration = CheckScanningProgressConfiguration(),
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var scannerConfiguration: CheckScannerConfiguration = CheckScannerConfiguration(documentDetectionMode = CheckDocumentDetectionMode.DETECT_AND_CROP_DOCUMENT),
    var captureHighResolutionImage: Boolean = false,
    var accumulationTimeout: Long = 5000,
    var noCheckFoundTimeout: Long = 10000,
    var noCheckDetectedAlertDialog: GalleroAlertDialog = alert("?checkNoCheckDetectedAlertTitle", "?checkNoCheckDetectedAlertSubtitle"),
    var imageNotGoodAlertDialog: GalleroAlertDialog = alert("?checkImageNotGoodAlertTitle", "?checkImageNotGoodAlertSubtitle"),
    var keepScreenOn: Boolean = true,
) : Parcelable {

    // A key holding null keeps its default, because the safe cast yields null. A present value of
    // another type throws ClassCastException. The two timeouts accept any Number and are narrowed
    // with toLong, so 5000.7 becomes 5000. A present nested key replaces the whole default object.
    // For example, a "viewFinder" map discards the 2.4 : 1.0 aspect ratio set here, and a
    // "scannerConfiguration" map discards DETECT_AND_CROP_DOCUMENT; those values then come from
    // the nested types' own constructors.
    constructor(source: Map<String, Any?>) : this() {
        (source["palette"] as Map<String, Any?>?)?.let { palette = Palette(it) }
        (source["localization"] as Map<String, Any?>?)?.let { localization = CheckScannerScreenTextLocalization(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["topBar"] as Map<String, Any?>?)?.let { topBar = TopBarConfiguration(it) }
        (source["actionBar"] as Map<String, Any?>?)?.let { actionBar = ActionBarConfiguration(it) }
        (source["introScreen"] as Map<String, Any?>?)?.let { introScreen = CheckScannerIntroScreenConfiguration(it) }
        (source["topUserGuidance"] as Map<String, Any?>?)?.let { topUserGuidance = UserGuidanceConfiguration(it) }
        (source["scanStatusUserGuidance"] as Map<String, Any?>?)?.let { scanStatusUserGuidance = CheckScannerGuidanceConfiguration(it) }
        (source["cameraConfiguration"] as Map<String, Any?>?)?.let { cameraConfiguration = CameraConfiguration(it) }
        (source["cameraPermission"] as Map<String, Any?>?)?.let { cameraPermission = CameraPermissionScreen(it) }
        (source["viewFinder"] as Map<String, Any?>?)?.let { viewFinder = ViewFinderConfiguration(it) }
        (source["exampleOverlayVisible"] as Boolean?)?.let { exampleOverlayVisible = it }
        (source["scanningProgress"] as Map<String, Any?>?)?.let { scanningProgress = CheckScanningProgressConfiguration(it) }
        (source["successOverlay"] as Map<String, Any?>?)?.let { successOverlay = ScanCompletionOverlay(it) }
        (source["sound"] as Map<String, Any?>?)?.let { sound = Sound(it) }
        (source["vibration"] as Map<String, Any?>?)?.let { vibration = Vibration(it) }
        (source["scannerConfiguration"] as Map<String, Any?>?)?.let { scannerConfiguration = CheckScannerConfiguration(it) }
        (source["captureHighResolutionImage"] as Boolean?)?.let { captureHighResolutionImage = it }
        (source["accumulationTimeout"] as Number?)?.let { accumulationTimeout = it.toLong() }
        (source["noCheckFoundTimeout"] as Number?)?.let { noCheckFoundTimeout = it.toLong() }
        (source["noCheckDetectedAlertDialog"] as Map<String, Any?>?)?.let { noCheckDetectedAlertDialog = GalleroAlertDialog(it) }
        (source["imageNotGoodAlertDialog"] as Map<String, Any?>?)?.let { imageNotGoodAlertDialog = GalleroAlertDialog(it) }
        (source["keepScreenOn"] as Boolean?)?.let { keepScreenOn = it }
    }

    // The map constructor relies on toMap to hand nested objects over as maps, because it casts
    // each one to Map.
    constructor(json: JSONObject) : this(json.toMap())
}

/** An alert whose OK button closes the screen and whose cancel button retries. */
internal fun alert(title: String, subtitle: String) = GalleroAlertDialog().apply {
    // Sets the text on the title, subtitle and button objects that GalleroAlertDialog() already
    // created, rather than replacing those objects. Their other styling therefore keeps the
    // dialog's defaults.
    this.title.text = title
    this.subtitle.text = subtitle
    // Both buttons get the same text keys in every dialog this helper builds; only the title and
    // subtitle differ between calls.
    okButton.text = "?checkAlertCloseButton"
    cancelButton.text = "?checkAlertRetryButton"
}

/** The introduction shown before scanning: title, image, explanation and the button that closes it. */
@Parcelize
data class CheckScannerIntroScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var title: StyledText = StyledText(text = "?checkIntroTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var image: CheckScannerIntroImage = CheckIntroDefaultImage(),
    var explanation: StyledText = StyledText(text = "?checkIntroExplanation", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?checkIntroDoneButton",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var showAutomatically: Boolean = false,
) : Parcelable {

    /**
     * Colours are read as strings and wrapped with false as GalleroColor's second argument. The
     * image value is read as a map and replaced by whatever CheckScannerIntroImage(it) returns, so
     * the CheckIntroDefaultImage default only holds when the key is absent or null. Any other
     * present value of the wrong type throws ClassCastException.
     */
    constructor(source: Map<String, Any?>) : this() {
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["dividerColor"] as String?)?.let { dividerColor = GalleroColor(it, false) }
        (source["handlerColor"] as String?)?.let { handlerColor = GalleroColor(it, false) }
        (source["title"] as Map<String, Any?>?)?.let { title = StyledText(it) }
        (source["image"] as Map<String, Any>?)?.let { image = CheckScannerIntroImage(it) }
        (source["explanation"] as Map<String, Any?>?)?.let { explanation = StyledText(it) }
        (source["doneButton"] as Map<String, Any?>?)?.let { doneButton = ButtonConfiguration(it) }
        (source["showAutomatically"] as Boolean?)?.let { showAutomatically = it }
    }

    /**
     * toMap must hand nested objects such as "image" and "doneButton" over as maps for the casts
     * above to succeed.
     */
    constructor(json: JSONObject) : this(json.toMap())
}

/** The screen's texts, each a field named as the "?key" that the configuration uses. */
@Parcelize
data class CheckScannerScreenTextLocalization(
    var checkTopUserGuidance: String = "Scan your check",
    var checkUserGuidanceNoCheckFound: String = "Scan a check",
    var checkUserGuidanceScanningProgress: String = "Scanning check...",
    var checkUserGuidanceTooDark: String = "Too dark. Find more light.",
    var checkUserGuidanceTooSmall: String = "Move closer",
    var checkUserGuidanceBadPerspective: String = "Hold the camera straight",
    var checkIntroTitle: String = "How to scan a check",
    var checkIntroExplanation: String = "Place the check on a dark, plain surface and hold the camera over it until it is scanned.",
    var checkIntroDoneButton: String = "Start scanning",
    var checkNoCheckDetectedAlertTitle: String = "No check found",
    var checkNoCheckDetectedAlertSubtitle: String = "No check could be found. Try again on a plain background.",
    var checkImageNotGoodAlertTitle: String = "Image not usable",
    var checkImageNotGoodAlertSubtitle: String = "The check could not be captured clearly. Try again.",
    var checkAlertCloseButton: String = "Close",
    var checkAlertRetryButton: String = "Try again",
    var scanCompletionOverlayMessage: String = "Scanned",
    var cameraPermissionEnableCameraTitle: String = "Camera permission denied!",
    var cameraPermissionEnableCameraExplanation: String = "Please allow the usage of the camera to start the scanning process.",
    var cameraPermissionEnableCameraButton: String = "Grant permission",
    var cameraPermissionCloseButton: String = "Close",
    var accessibilityDescriptionFlashButton: String = "Flash",
    var accessibilityStateFlashOnButton: String = "On",
    var accessibilityStateFlashOffButton: String = "Off",
    var accessibilityDescriptionZoomButton: String = "Zoom",
    var accessibilityDescriptionFlipCameraButton: String = "Flip camera",
    var accessibilityStateFlipCameraFrontButton: String = "Front camera",
    var accessibilityStateFlipCameraBackButton: String = "Back camera",
) : Parcelable {

    /** Missing keys keep their default texts. */
    constructor(source: Map<String, Any?>) : this() {
        // Uses reflection: every declared String field whose name is a key with a String value in
        // the map is overwritten. A new text field therefore needs no extra code here, as long as
        // its name matches its key, and renaming a field changes which key it reads. For example,
        // {"checkIntroTitle": "Scan"} sets that text, while {"checkIntroTitle": 5} or an unknown
        // key changes nothing. isAccessible is needed because the JVM fields behind Kotlin
        // properties are private.
        javaClass.declaredFields.filter { it.type == String::class.java && source[it.name] is String }
            .forEach { it.isAccessible = true; it.set(this, source[it.name]) }
    }
}
