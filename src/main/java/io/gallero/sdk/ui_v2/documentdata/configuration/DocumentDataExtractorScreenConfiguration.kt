/*
 * Holds every setting of the document data extractor screen as Parcelable data classes. Defaults
 * sit in the primary constructors, and Map or JSONObject constructors lay a caller's keys over
 * them. The screen configuration nests the intro screen and text localization types declared here
 * alongside shared types from the common package. alert() builds its four default alert dialogs.
 * The native configuration is not Parcelable and is not carried in the intent; composables read it
 * through the composition local declared at the end, which the hosting Activity provides.
 */
package io.gallero.sdk.ui_v2.documentdata.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import androidx.compose.runtime.compositionLocalOf
import io.gallero.sdk.documentdata.DocumentDataExtractorConfiguration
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
 * Configuration of the document data extractor screen. Missing keys of the JSON take the defaults; times are
 * milliseconds.
 */
@Parcelize
data class DocumentDataExtractorScreenConfiguration(
    var palette: Palette = Palette(),
    var localization: DocumentDataExtractorScreenTextLocalization = DocumentDataExtractorScreenTextLocalization(),
    var backgroundColor: GalleroColor = GalleroColor("?sbColorOnSurface", false),
    var topBar: TopBarConfiguration = TopBarConfiguration(
        cancelButton = ButtonConfiguration(
            text = "?topBarCancelButton",
            background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
            foreground = ForegroundStyle(iconVisible = false, color = GalleroColor("?sbColorOnPrimary", false)),
        ),
    ),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(),
    var introScreen: DocumentDataExtractorIntroScreenConfiguration = DocumentDataExtractorIntroScreenConfiguration(),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(title = StyledText(text = "?documentTopUserGuidance", color = GalleroColor("?sbColorOnPrimary", false))),
    var scanStatusUserGuidance: DocumentDataExtractorGuidanceConfiguration = DocumentDataExtractorGuidanceConfiguration(),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(),
    var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(aspectRatio = AspectRatio(85.6, 53.98)),
    var scanningProgress: DocumentDataExtractionProgressConfiguration = DocumentDataExtractionProgressConfiguration(),
    var successOverlay: ScanCompletionOverlay = ScanCompletionOverlay(),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var scannerConfiguration: DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration(),
    var accumulationTimeout: Long = 5000,
    var noDocumentFoundTimeout: Long = 10000,
    var noDocumentDetectedAlertDialog: GalleroAlertDialog = alert("?documentNoDocumentDetectedAlertTitle", "?documentNoDocumentDetectedAlertSubtitle"),
    var unsupportedDocumentAlertDialog: GalleroAlertDialog = alert("?documentUnsupportedAlertTitle", "?documentUnsupportedAlertSubtitle"),
    var cantProcessDocumentAlertDialog: GalleroAlertDialog = alert("?documentCantProcessAlertTitle", "?documentCantProcessAlertSubtitle"),
    var scanningTooLongAlertDialog: GalleroAlertDialog = alert("?documentScanningTooLongAlertTitle", "?documentScanningTooLongAlertSubtitle"),
    var keepScreenOn: Boolean = true,
) : Parcelable {

    // Starts from every default via this(), then replaces only the fields whose key is present
    // with a non-null value; a null value or an absent key keeps the default. The casts are
    // unchecked, so a value of the wrong kind, such as a string under "sound" or the text "true"
    // under "keepScreenOn", throws ClassCastException instead of being ignored. Nested objects are
    // rebuilt from their map alone and not merged into the defaults above, so a "topBar" map does
    // not start from the cancel button set up in the primary constructor. Timeouts accept any
    // Number and truncate: 7500.9 becomes 7500.
    constructor(source: Map<String, Any?>) : this() {
        (source["palette"] as Map<String, Any?>?)?.let { palette = Palette(it) }
        (source["localization"] as Map<String, Any?>?)?.let { localization = DocumentDataExtractorScreenTextLocalization(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["topBar"] as Map<String, Any?>?)?.let { topBar = TopBarConfiguration(it) }
        (source["actionBar"] as Map<String, Any?>?)?.let { actionBar = ActionBarConfiguration(it) }
        (source["introScreen"] as Map<String, Any?>?)?.let { introScreen = DocumentDataExtractorIntroScreenConfiguration(it) }
        (source["topUserGuidance"] as Map<String, Any?>?)?.let { topUserGuidance = UserGuidanceConfiguration(it) }
        (source["scanStatusUserGuidance"] as Map<String, Any?>?)?.let { scanStatusUserGuidance = DocumentDataExtractorGuidanceConfiguration(it) }
        (source["cameraConfiguration"] as Map<String, Any?>?)?.let { cameraConfiguration = CameraConfiguration(it) }
        (source["cameraPermission"] as Map<String, Any?>?)?.let { cameraPermission = CameraPermissionScreen(it) }
        (source["viewFinder"] as Map<String, Any?>?)?.let { viewFinder = ViewFinderConfiguration(it) }
        (source["scanningProgress"] as Map<String, Any?>?)?.let { scanningProgress = DocumentDataExtractionProgressConfiguration(it) }
        (source["successOverlay"] as Map<String, Any?>?)?.let { successOverlay = ScanCompletionOverlay(it) }
        (source["sound"] as Map<String, Any?>?)?.let { sound = Sound(it) }
        (source["vibration"] as Map<String, Any?>?)?.let { vibration = Vibration(it) }
        (source["scannerConfiguration"] as Map<String, Any?>?)?.let { scannerConfiguration = DocumentDataExtractorConfiguration(it) }
        (source["accumulationTimeout"] as Number?)?.let { accumulationTimeout = it.toLong() }
        (source["noDocumentFoundTimeout"] as Number?)?.let { noDocumentFoundTimeout = it.toLong() }
        (source["noDocumentDetectedAlertDialog"] as Map<String, Any?>?)?.let { noDocumentDetectedAlertDialog = GalleroAlertDialog(it) }
        (source["unsupportedDocumentAlertDialog"] as Map<String, Any?>?)?.let { unsupportedDocumentAlertDialog = GalleroAlertDialog(it) }
        (source["cantProcessDocumentAlertDialog"] as Map<String, Any?>?)?.let { cantProcessDocumentAlertDialog = GalleroAlertDialog(it) }
        (source["scanningTooLongAlertDialog"] as Map<String, Any?>?)?.let { scanningTooLongAlertDialog = GalleroAlertDialog(it) }
        (source["keepScreenOn"] as Boolean?)?.let { keepScreenOn = it }
    }

    // Converts the JSON with the common toMap helper and then applies the map constructor's rules,
    // so wrongly typed JSON values fail with the same ClassCastException.
    constructor(json: JSONObject) : this(json.toMap())
}

/** An alert whose OK button closes the screen and whose cancel button retries. */
internal fun alert(title: String, subtitle: String) = GalleroAlertDialog().apply {
    // this. is required because the title and subtitle parameters shadow the dialog's properties
    // of the same names; without it title.text would refer to the String parameter and not
    // compile. The texts are written into the objects a new GalleroAlertDialog() holds, so each
    // call starts from its own dialog instance.
    this.title.text = title
    this.subtitle.text = subtitle
    // Only the two button texts are set here, and they are the same for all four default alerts of
    // the screen configuration; title and subtitle are what tell the alerts apart.
    okButton.text = "?documentAlertCloseButton"
    cancelButton.text = "?documentAlertRetryButton"
}

/** The introduction shown before scanning: title, image, explanation and the button that closes it. */
@Parcelize
data class DocumentDataExtractorIntroScreenConfiguration(
    var backgroundColor: GalleroColor = GalleroColor("?sbColorSurface", false),
    var dividerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var handlerColor: GalleroColor = GalleroColor("?sbColorOutline", false),
    var title: StyledText = StyledText(text = "?documentIntroTitle", color = GalleroColor("?sbColorOnSurface", false)),
    var image: DocumentDataExtractorIntroImage = DocumentDataIntroDefaultImage(),
    var explanation: StyledText = StyledText(text = "?documentIntroExplanation", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
    var doneButton: ButtonConfiguration = ButtonConfiguration(
        text = "?documentIntroDoneButton",
        background = BackgroundStyle(GalleroColor("?sbColorPrimary", false), GalleroColor("?sbColorPrimary", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var showAutomatically: Boolean = false,
) : Parcelable {

    /**
     * Same overlay rule as the screen constructor: each present, non-null key replaces its field,
     * and anything else keeps the default above. The image map is cast with non-null values and
     * handed to DocumentDataExtractorIntroImage's invoke, which builds the image from it. Because
     * generic types are erased, that cast only checks that the value is a Map; a map holding null
     * values still passes.
     */
    constructor(source: Map<String, Any?>) : this() {
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["dividerColor"] as String?)?.let { dividerColor = GalleroColor(it, false) }
        (source["handlerColor"] as String?)?.let { handlerColor = GalleroColor(it, false) }
        (source["title"] as Map<String, Any?>?)?.let { title = StyledText(it) }
        (source["image"] as Map<String, Any>?)?.let { image = DocumentDataExtractorIntroImage.invoke(it) }
        (source["explanation"] as Map<String, Any?>?)?.let { explanation = StyledText(it) }
        (source["doneButton"] as Map<String, Any?>?)?.let { doneButton = ButtonConfiguration(it) }
        (source["showAutomatically"] as Boolean?)?.let { showAutomatically = it }
    }

    /**
     * Converts the JSON with toMap and then applies the map constructor's rules.
     */
    constructor(json: JSONObject) : this(json.toMap())
}

/** The screen's texts, each a field named as the "?key" that the configuration uses. */
@Parcelize
data class DocumentDataExtractorScreenTextLocalization(
    var topBarCancelButton: String = "Cancel",
    var documentTopUserGuidance: String = "Scan your identity document",
    var documentUserGuidanceNoDocumentFound: String = "Scan a document",
    var documentUserGuidanceScanningProgress: String = "Scanning document...",
    var documentUserGuidanceTooDark: String = "Too dark. Find more light.",
    var documentUserGuidanceTooSmall: String = "Move closer",
    var documentUserGuidanceBadPerspective: String = "Hold the camera straight",
    var documentIntroTitle: String = "How to scan a document",
    var documentIntroExplanation: String = "Place the document on a dark, plain surface and hold the camera over it until its data is read.",
    var documentIntroDoneButton: String = "Start scanning",
    var documentNoDocumentDetectedAlertTitle: String = "No document found",
    var documentNoDocumentDetectedAlertSubtitle: String = "No document could be found. Try again on a plain background.",
    var documentUnsupportedAlertTitle: String = "Document not supported",
    var documentUnsupportedAlertSubtitle: String = "This kind of document cannot be read.",
    var documentCantProcessAlertTitle: String = "Document not readable",
    var documentCantProcessAlertSubtitle: String = "The document's data could not be read. Try again.",
    var documentScanningTooLongAlertTitle: String = "Scanning takes too long",
    var documentScanningTooLongAlertSubtitle: String = "The document's data could not be read in time. Try again.",
    var documentAlertCloseButton: String = "Close",
    var documentAlertRetryButton: String = "Try again",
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
        // Uses reflection over the fields this class declares. Each var above compiles to a
        // private field of the same name, so a key must match the property name exactly, such as
        // "documentIntroTitle", and isAccessible is needed to write those private fields. Only
        // String fields whose map value is a String are set. For {"documentIntroTitle": "Title",
        // "documentAlertCloseButton": 3, "other": "x"}, only documentIntroTitle changes; the
        // number and the unknown key are skipped without error. This runs after this(), so every
        // key not written keeps its default, and renaming a property changes the key it reads.
        javaClass.declaredFields.filter { it.type == String::class.java && source[it.name] is String }
            .forEach { it.isAccessible = true; it.set(this, source[it.name]) }
    }
}

/**
 * Settings the hosting Activity gives the screen: with continuous scanning, each success returns
 * to scanning instead of submitting the result.
 */
open class DocumentDataExtractorNativeConfiguration(var enableContinuousScanning: Boolean = false)

/** Default used by composables that read this with no provider above them. */
val LocalDocumentDataExtractorNativeConfiguration = compositionLocalOf { DocumentDataExtractorNativeConfiguration() }
