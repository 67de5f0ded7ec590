/*
 * Holds the text pattern scanner screen's settings in three parcelable data classes, with the
 * intro sheet's configuration and the localization texts nested in the screen configuration. Each
 * map constructor starts from the primary constructor's defaults and overwrites a field only when
 * its key holds a non-null value. The JSONObject constructor converts to a map first and then
 * takes the same path. Default texts such as "?topBarTitle" and "?introScreenTitle" carry the name
 * of the localization field with the same spelling, so renaming such a field means changing those
 * strings too.
 */
package io.gallero.sdk.ui_v2.textpattern.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BaseViewFinderConfiguration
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
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The text pattern scanner screen: its look, texts, camera, finder, the scanner's configuration
 * (with the validator that decides what counts), the word boxes drawn and what happens on success.
 */
@Parcelize
data class TextPatternScannerScreenConfiguration(
    var palette: Palette = Palette(),
    var localization: TextPatternScannerScreenTextLocalization = TextPatternScannerScreenTextLocalization(),
    var backgroundColor: GalleroColor = GalleroColor("#000000", false),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(text = "?topBarTitle", color = GalleroColor("?sbColorOnPrimary", false)),
        cancelButton = TopBarConfiguration().cancelButton.copy(text = "?topBarCancelButton"),
    ),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(),
    var introScreen: TextPatternScannerIntroScreenConfiguration = TextPatternScannerIntroScreenConfiguration(),
    var viewFinder: BaseViewFinderConfiguration = ViewFinderConfiguration(aspectRatio = AspectRatio(4.0, 1.0)),
    var shouldShowWordBoxes: Boolean = true,
    var wordBoxesFillColor: GalleroColor = GalleroColor("#4EFFB440", false),
    var wordBoxesLineColor: GalleroColor = GalleroColor("?sbColorPositive", false),
    var confirmationAlertDialogEnabled: Boolean = false,
    var confirmationAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?confirmationAlertDialogTitle", color = GalleroColor("?sbColorOnSurface", false)),
    ),
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    var scannerConfiguration: TextPatternScannerConfiguration = TextPatternScannerConfiguration(),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(),
    var keepScreenOn: Boolean = true,
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // A key that is absent or null gives null and keeps the default. A present value that is
        // not a map, such as a string, makes the cast throw ClassCastException out of the
        // constructor. The keys and values inside the map are not type-checked here.
        fun map(key: String) = source[key] as Map<String, Any?>?
        fun color(key: String) = (source[key] as String?)?.let { GalleroColor(it, false) }
        // A nested map builds a whole new object that replaces the nested default rather than
        // merging with it. For example, a "palette" map with one key yields whatever Palette(map)
        // makes of it, and no field of the default Palette() is copied over by this code.
        map("palette")?.let { palette = Palette(it) }
        map("localization")?.let { localization = TextPatternScannerScreenTextLocalization(it) }
        color("backgroundColor")?.let { backgroundColor = it }
        // A given top bar drops this class's default title "?topBarTitle" and cancel text
        // "?topBarCancelButton". The new bar has only what TopBarConfiguration(map) makes of the
        // given map.
        map("topBar")?.let { topBar = TopBarConfiguration(it) }
        map("actionBar")?.let { actionBar = ActionBarConfiguration(it) }
        // The intro sheet reads its own keys the same way, including an "image" map whose "_type"
        // picks the image kind.
        map("introScreen")?.let { introScreen = TextPatternScannerIntroScreenConfiguration(it) }
        // The finder is built through the base type's invoke. Nothing of the default's 4:1 aspect
        // ratio is carried over by this constructor once the key is present.
        map("viewFinder")?.let { viewFinder = BaseViewFinderConfiguration.invoke(it) }
        (source["shouldShowWordBoxes"] as Boolean?)?.let { shouldShowWordBoxes = it }
        // Only the colors that are present change. For example, {"wordBoxesFillColor":
        // "#FF000080"} leaves the line color at "?sbColorPositive".
        color("wordBoxesFillColor")?.let { wordBoxesFillColor = it }
        color("wordBoxesLineColor")?.let { wordBoxesLineColor = it }
        (source["confirmationAlertDialogEnabled"] as Boolean?)?.let { confirmationAlertDialogEnabled = it }
        // A given dialog drops the default title "?confirmationAlertDialogTitle". The enabled flag
        // above is a separate key and stays false unless given.
        map("confirmationAlertDialog")?.let { confirmationAlertDialog = GalleroAlertDialog(it) }
        map("successOverlay")?.let { successOverlay = ScanCompletionOverlay(it) }
        map("sound")?.let { sound = Sound(it) }
        map("vibration")?.let { vibration = Vibration(it) }
        map("cameraConfiguration")?.let { cameraConfiguration = CameraConfiguration(it) }
        // The scanner's own configuration is rebuilt from its nested map, like the other nested
        // objects.
        map("scannerConfiguration")?.let { scannerConfiguration = TextPatternScannerConfiguration(it) }
        map("cameraPermission")?.let { cameraPermission = CameraPermissionScreen(it) }
        (source["keepScreenOn"] as Boolean?)?.let { keepScreenOn = it }
    }

    // JSON input is turned into a map by toMap and then goes through the map constructor, so the
    // same key and cast rules apply.
    constructor(json: JSONObject) : this(json.toMap())
}

/** The text pattern screen's introduction: a sheet with a title, an image, an explanation and a done button. */
@Parcelize
data class TextPatternScannerIntroScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var title: StyledText = StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var image: TextPatternScannerIntroImage = TextPatternIntroGeneralField(),
    var explanation: StyledText = StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?introScreenDoneButton",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false)),
    ),
    var showAutomatically: Boolean = false,
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["handlerColor"] as String?)?.let { handlerColor = GalleroColor(it, false) }
        (source["dividerColor"] as String?)?.let { dividerColor = GalleroColor(it, false) }
        (source["title"] as Map<String, Any?>?)?.let { title = StyledText(it) }
        (source["image"] as Map<String, Any?>?)?.let { image = TextPatternScannerIntroImage(it) }
        (source["explanation"] as Map<String, Any?>?)?.let { explanation = StyledText(it) }
        (source["doneButton"] as Map<String, Any?>?)?.let { doneButton = ButtonConfiguration(it) }
        (source["showAutomatically"] as Boolean?)?.let { showAutomatically = it }
    }
}

/** The text pattern screen's texts, by the keys ("?key") its configuration uses; a theme looks them up by field name. */
@Parcelize
data class TextPatternScannerScreenTextLocalization(
    var topBarTitle: String = "Scan Text",
    var topBarCancelButton: String = "Cancel",
    var introScreenTitle: String = "How to scan text",
    var introScreenText: String = "Hold the text inside the frame; it is read as soon as it matches what is looked for.",
    var introScreenDoneButton: String = "Start scanning",
    var confirmationAlertDialogTitle: String = "Is this the text?",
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
    var accessibilityStateFlipCameraFrontButton: String = "Front",
    var accessibilityStateFlipCameraBackButton: String = "Back",
) : Parcelable {

    /** Missing keys keep their default text. */
    constructor(source: Map<String, Any?>) : this() {
        // Reflection sets each declared String field whose name is a key holding a String. Keys
        // with other names and non-string values, such as {"topBarTitle": 5}, are skipped without
        // error, unlike the screen constructor's casts. isAccessible is set first because the
        // backing fields are private. For example, {"topBarTitle": "Scan", "foo": "x"} changes
        // only topBarTitle.
        javaClass.declaredFields.filter { it.type == String::class.java && source[it.name] is String }
            .forEach { it.isAccessible = true; it.set(this, source[it.name]) }
    }
}
