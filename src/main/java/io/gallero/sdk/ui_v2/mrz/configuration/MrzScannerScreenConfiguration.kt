/*
 * Describes the MRZ scanner screen as Parcelable data classes whose primary constructors hold the
 * defaults and whose map and JSONObject constructors lay a caller's keys over them. The screen
 * configuration nests the intro screen and text localization types declared here with shared types
 * from the common package and the scanner's own MrzScannerConfiguration. Texts beginning with "?"
 * refer to fields of the localization class. The top bar's default is derived from a plain
 * TopBarConfiguration(), copying its cancel button and changing only the text.
 */
package io.gallero.sdk.ui_v2.mrz.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BaseViewFinderConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * The MRZ scanner screen: its look, texts, camera, finder (an aspect ratio of 0:0 takes the one of
 * [mrzExampleOverlay]), the scanner's own configuration and what happens on success.
 */
@Parcelize
data class MrzScannerScreenConfiguration(
    var palette: Palette = Palette(),
    var localization: MrzScannerScreenTextLocalization = MrzScannerScreenTextLocalization(),
    var backgroundColor: GalleroColor = GalleroColor("#000000", false),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        title = StyledText(text = "?topBarTitle", color = GalleroColor("?sbColorOnPrimary", false)),
        cancelButton = TopBarConfiguration().cancelButton.copy(text = "?topBarCancelButton"),
    ),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(),
    var introScreen: MrzScannerIntroScreenConfiguration = MrzScannerIntroScreenConfiguration(),
    var viewFinder: BaseViewFinderConfiguration = ViewFinderConfiguration(aspectRatio = AspectRatio(0.0, 0.0)),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?topUserGuidance", color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var finderViewUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?finderViewUserGuidance", color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var mrzExampleOverlay: MrzFinderLayoutPreset = ThreeLineMrzFinderLayoutPreset(),
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    var scannerConfiguration: MrzScannerConfiguration = MrzScannerConfiguration(),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(),
    var keepScreenOn: Boolean = true,
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // Local helper for the unchecked cast of a nested object. An absent key or a null value
        // gives null, so the let below is skipped and the default stays. A value that is not a
        // map, such as a string under "sound", throws ClassCastException. Each nested object is
        // rebuilt from its map alone, not merged into the default above.
        fun map(key: String) = source[key] as Map<String, Any?>?
        map("palette")?.let { palette = Palette(it) }
        // Localization goes through the reflective constructor, so unknown keys and non-string
        // values are skipped rather than rejected.
        map("localization")?.let { localization = MrzScannerScreenTextLocalization(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        // A "topBar" map replaces the whole default, so the title and cancel button text set in
        // the primary constructor are not its starting point.
        map("topBar")?.let { topBar = TopBarConfiguration(it) }
        map("actionBar")?.let { actionBar = ActionBarConfiguration(it) }
        map("introScreen")?.let { introScreen = MrzScannerIntroScreenConfiguration(it) }
        // Built through the base type's invoke factory, so the field may hold whatever finder kind
        // that factory builds from the map. The default finder with its 0:0 ratio is not the
        // starting point; the ratio then comes from the map and the factory's own defaults.
        map("viewFinder")?.let { viewFinder = BaseViewFinderConfiguration.invoke(it) }
        map("topUserGuidance")?.let { topUserGuidance = UserGuidanceConfiguration(it) }
        map("finderViewUserGuidance")?.let { finderViewUserGuidance = UserGuidanceConfiguration(it) }
        // Replaces the example overlay whose ratio a 0:0 finder follows, so changing this key can
        // change the finder's shape as well.
        map("mrzExampleOverlay")?.let { mrzExampleOverlay = MrzFinderLayoutPreset(it) }
        map("successOverlay")?.let { successOverlay = ScanCompletionOverlay(it) }
        map("sound")?.let { sound = Sound(it) }
        map("vibration")?.let { vibration = Vibration(it) }
        map("cameraConfiguration")?.let { cameraConfiguration = CameraConfiguration(it) }
        // The scanner's own settings travel inside the screen configuration and are rebuilt here
        // from their map alone.
        map("scannerConfiguration")?.let { scannerConfiguration = MrzScannerConfiguration(it) }
        map("cameraPermission")?.let { cameraPermission = CameraPermissionScreen(it) }
        (source["keepScreenOn"] as Boolean?)?.let { keepScreenOn = it }
    }

    // Converts the JSON with the common toMap helper, after which the map constructor's rules
    // apply, including its ClassCastException on wrongly typed values.
    constructor(json: JSONObject) : this(json.toMap())
}

/** The MRZ screen's introduction: a sheet with a title, an image, an explanation and a done button. */
@Parcelize
data class MrzScannerIntroScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var title: StyledText = StyledText(text = "?introScreenTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var image: MrzScannerIntroImage = MrzIntroDefaultImage(),
    var explanation: StyledText = StyledText(text = "?introScreenText", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?introScreenDoneButton",
        background = io.gallero.sdk.ui_v2.common.BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = io.gallero.sdk.ui_v2.common.ForegroundStyle(false, GalleroColor("?sbColorOnPrimary", false)),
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
        (source["image"] as Map<String, Any?>?)?.let { image = MrzScannerIntroImage(it) }
        (source["explanation"] as Map<String, Any?>?)?.let { explanation = StyledText(it) }
        (source["doneButton"] as Map<String, Any?>?)?.let { doneButton = ButtonConfiguration(it) }
        (source["showAutomatically"] as Boolean?)?.let { showAutomatically = it }
    }
}

/** The MRZ screen's texts, by the keys ("?key") its configuration uses; a theme looks them up by field name. */
@Parcelize
data class MrzScannerScreenTextLocalization(
    var topBarTitle: String = "Scan MRZ",
    var topBarCancelButton: String = "Cancel",
    var topUserGuidance: String = "Scan the machine readable zone",
    var finderViewUserGuidance: String = "Hold the MRZ inside the frame",
    var introScreenTitle: String = "How to scan an MRZ",
    var introScreenText: String = "The machine readable zone is the two or three lines of letters, digits and < at the foot of a passport or ID card. Hold it inside the frame; it is read at once.",
    var introScreenDoneButton: String = "Start scanning",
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
        // Each var compiles to a private field of the same name, so a key must match a property
        // name exactly, and isAccessible opens those fields for writing. Only String fields that
        // receive a String are written. For {"topBarTitle": "MRZ", "introScreenText": null, "x":
        // 1}, only topBarTitle changes; the null, the unknown key and every other default are left
        // as they are.
        javaClass.declaredFields.filter { it.type == String::class.java && source[it.name] is String }
            .forEach { it.isAccessible = true; it.set(this, source[it.name]) }
    }
}
