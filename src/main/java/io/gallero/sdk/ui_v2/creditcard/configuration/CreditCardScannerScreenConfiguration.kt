/*
 * Defines the credit card scanner screen's configuration as a tree of Parcelable data classes with
 * defaults, and reads it from a JSONObject or its map form. Each map constructor first runs this()
 * to get every default. It then replaces only the fields whose keys are present with a non-null
 * value, handing nested maps to the child class's own map constructor. The intro image is
 * polymorphic: a factory picks one of four subclasses by the map's "_type" entry. Texts that start
 * with "?" name fields of CreditCardScannerScreenTextLocalization.
 */
package io.gallero.sdk.ui_v2.creditcard.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration
import io.gallero.sdk.creditcard.CreditCardScannerConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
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
 * Configuration of the credit card scanner screen. Missing keys of the JSON take the defaults; times are
 * milliseconds.
 */
@Parcelize
data class CreditCardScannerScreenConfiguration(
    var palette: Palette = Palette(),
    var localization: CreditCardScannerScreenTextLocalization = CreditCardScannerScreenTextLocalization(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOnSurface", false),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            foreground = ForegroundStyle(iconVisible = false, color = GalleroColor("?sbColorOnPrimary", false)),
        ),
    ),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(),
    var introScreen: CreditCardScannerIntroScreenConfiguration = CreditCardScannerIntroScreenConfiguration(),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(title = StyledText(text = "?creditCardTopUserGuidance", color = GalleroColor("?sbColorOnPrimary", false))),
    var scanStatusUserGuidance: CreditCardScanGuidanceConfiguration = CreditCardScanGuidanceConfiguration(),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(),
    var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(aspectRatio = AspectRatio(85.6, 53.98)),
    var exampleOverlayVisible: Boolean = false,
    var scanningProgress: CreditCardScanningProgressConfiguration = CreditCardScanningProgressConfiguration(),
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var incompleteDataOverlay: ScanCompletionOverlay = ScanCompletionOverlay(message = StyledText(text = "?creditCardIncompleteDataOverlayMessage", color = GalleroColor("?sbColorOnPrimary", false))),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var scannerConfiguration: CreditCardScannerConfiguration = CreditCardScannerConfiguration(),
    var scanIncompleteDataTimeout: Long = 5000,
    var keepScreenOn: Boolean = true,
) : Parcelable {

    // A key that is absent or maps to null keeps the default. A key holding the wrong type fails
    // its cast with ClassCastException, for example "keepScreenOn": "yes". A nested map replaces
    // the whole field with what the child's map constructor builds, so the child's missing keys
    // take that class's defaults, not the screen-specific ones written above. For example,
    // "incompleteDataOverlay": {"timeout": 2000} gives the message
    // "?scanCompletionOverlayMessage", not "?creditCardIncompleteDataOverlayMessage".
    // scanIncompleteDataTimeout accepts any Number, so 5000.0 becomes 5000.
    constructor(source: Map<String, Any?>) : this() {
        (source["palette"] as Map<String, Any?>?)?.let { palette = Palette(it) }
        (source["localization"] as Map<String, Any?>?)?.let { localization = CreditCardScannerScreenTextLocalization(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["topBar"] as Map<String, Any?>?)?.let { topBar = TopBarConfiguration(it) }
        (source["actionBar"] as Map<String, Any?>?)?.let { actionBar = ActionBarConfiguration(it) }
        (source["introScreen"] as Map<String, Any?>?)?.let { introScreen = CreditCardScannerIntroScreenConfiguration(it) }
        (source["topUserGuidance"] as Map<String, Any?>?)?.let { topUserGuidance = UserGuidanceConfiguration(it) }
        (source["scanStatusUserGuidance"] as Map<String, Any?>?)?.let { scanStatusUserGuidance = CreditCardScanGuidanceConfiguration(it) }
        (source["cameraConfiguration"] as Map<String, Any?>?)?.let { cameraConfiguration = CameraConfiguration(it) }
        (source["cameraPermission"] as Map<String, Any?>?)?.let { cameraPermission = CameraPermissionScreen(it) }
        (source["viewFinder"] as Map<String, Any?>?)?.let { viewFinder = ViewFinderConfiguration(it) }
        (source["exampleOverlayVisible"] as Boolean?)?.let { exampleOverlayVisible = it }
        (source["scanningProgress"] as Map<String, Any?>?)?.let { scanningProgress = CreditCardScanningProgressConfiguration(it) }
        (source["successOverlay"] as Map<String, Any?>?)?.let { successOverlay = ScanCompletionOverlay(it) }
        (source["incompleteDataOverlay"] as Map<String, Any?>?)?.let { incompleteDataOverlay = ScanCompletionOverlay(it) }
        (source["sound"] as Map<String, Any?>?)?.let { sound = Sound(it) }
        (source["vibration"] as Map<String, Any?>?)?.let { vibration = Vibration(it) }
        (source["scannerConfiguration"] as Map<String, Any?>?)?.let { scannerConfiguration = CreditCardScannerConfiguration(it) }
        (source["scanIncompleteDataTimeout"] as Number?)?.let { scanIncompleteDataTimeout = it.toLong() }
        (source["keepScreenOn"] as Boolean?)?.let { keepScreenOn = it }
    }

    // JSON input reaches the fields only through the map constructor, so its rules hold for both.
    constructor(json: JSONObject) : this(json.toMap())
}

/** The introduction shown before scanning: title, image, explanation and the button that closes it. */
@Parcelize
data class CreditCardScannerIntroScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var title: StyledText = StyledText(text = "?creditCardIntroTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var image: CreditCardScannerIntroImage = CreditCardIntroOneSideImage(),
    var explanation: StyledText = StyledText(text = "?creditCardIntroExplanation", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?creditCardIntroDoneButton",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var showAutomatically: Boolean = false,
) : Parcelable {

    /**
     * Follows the same pattern as the screen: absent or null keys keep the intro defaults, and
     * wrong types throw. A present "image" map goes through the CreditCardScannerIntroImage
     * factory, so it must carry a known "_type". A nested "doneButton" map is read by
     * ButtonConfiguration, whose missing keys fall back to its own defaults; for example, {} gives
     * the text "" instead of "?creditCardIntroDoneButton".
     */
    constructor(source: Map<String, Any?>) : this() {
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["dividerColor"] as String?)?.let { dividerColor = GalleroColor(it, false) }
        (source["handlerColor"] as String?)?.let { handlerColor = GalleroColor(it, false) }
        (source["title"] as Map<String, Any?>?)?.let { title = StyledText(it) }
        (source["image"] as Map<String, Any?>?)?.let { image = CreditCardScannerIntroImage(it) }
        (source["explanation"] as Map<String, Any?>?)?.let { explanation = StyledText(it) }
        (source["doneButton"] as Map<String, Any?>?)?.let { doneButton = ButtonConfiguration(it) }
        (source["showAutomatically"] as Boolean?)?.let { showAutomatically = it }
    }

    constructor(json: JSONObject) : this(json.toMap())
}

/** The screen's texts, each a field named as the "?key" that the configuration uses. */
@Parcelize
data class CreditCardScannerScreenTextLocalization(
    var topBarCancelButton: String = "Cancel",
    var creditCardTopUserGuidance: String = "Scan your credit card",
    var creditCardUserGuidanceNoCardFound: String = "Scan a credit card",
    var creditCardUserGuidanceScanningProgress: String = "Scanning card...",
    var creditCardUserGuidanceTooDark: String = "Too dark. Find more light.",
    var creditCardUserGuidanceTooSmall: String = "Move closer",
    var creditCardUserGuidanceBadPerspective: String = "Hold the camera straight",
    var creditCardIntroTitle: String = "How to scan a credit card",
    var creditCardIntroExplanation: String = "Place the card on a dark, plain surface and hold the camera over it until it is scanned.",
    var creditCardIntroDoneButton: String = "Start scanning",
    var creditCardIncompleteDataOverlayMessage: String = "Some data could not be read",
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
        // Walks the class's own fields and copies each String entry whose key equals a field name.
        // Kotlin names the backing fields after the properties, and isAccessible opens them
        // because they are private. A key with a non-string value, such as a number, is skipped
        // without error, unlike the other map constructors, which throw on a wrong type. Unknown
        // keys are ignored. Fields that are not String, such as the CREATOR that @Parcelize adds,
        // never pass the type check.
        javaClass.declaredFields.filter { it.type == String::class.java && source[it.name] is String }
            .forEach { it.isAccessible = true; it.set(this, source[it.name]) }
    }
}

/** The image the introduction shows: one of its subclasses, chosen by "_type" in JSON. */
sealed class CreditCardScannerIntroImage : Parcelable {
    /**
     * The discriminator of the image kind. The factory below matches a map's "_type" entry against
     * four class names.
     */
    abstract val _type: String

    abstract fun clone(): CreditCardScannerIntroImage

    /**
     * Overrides can't restate this default and inherit it instead, so a call without config on any
     * subclass uses ToJsonConfiguration.default().
     */
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        /**
         * invoke on the companion lets callers write CreditCardScannerIntroImage(map) as if
         * calling a constructor. A map without "_type", or with a name that is not listed, throws
         * IllegalArgumentException; a missing key gives "Unknown child class name: null".
         */
        operator fun invoke(source: Map<String, Any?>): CreditCardScannerIntroImage = when (source["_type"]) {
            "CreditCardIntroOneSideImage" -> CreditCardIntroOneSideImage(source)
            "CreditCardIntroTwoSidesImage" -> CreditCardIntroTwoSidesImage(source)
            "CreditCardNoImage" -> CreditCardNoImage(source)
            "CreditCardIntroCustomImage" -> CreditCardIntroCustomImage(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}
