/*
 * Describes the whole document camera screen as one Parcelable value and reads it from a key map
 * or a JSONObject. The map constructor begins from the primary constructor's defaults and replaces
 * a field only when its key is present. Nested settings are built from their sub-maps by their own
 * constructors, and the scanner parameters by the private scannerParameters function. When the
 * value is parcelled, the scanner parameters go through ScannerParametersParceler, whose create
 * must read fields in the same order its write writes them.
 */
package io.gallero.sdk.ui_v2.document.configuration

import android.os.Parcel
import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.documentqualityanalyzer.DocumentQualityAnalyzerConfiguration
import io.gallero.sdk.documentscanner.DocumentScannerParameters
import io.gallero.sdk.documentscanner.PartiallyVisibleDocumentConfiguration
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.IconButton
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.Timeouts
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.TypeParceler
import org.json.JSONObject

/**
 * The camera screen of the document scanner: the camera, its top and bottom bars, the hints and
 * polygon over the picture, what follows a snap (capture feedback, acknowledgement, review after
 * each scan), the scanner's and quality analyzer's settings, the introduction and the dialogs.
 */
@Parcelize
@TypeParceler<DocumentScannerParameters, ScannerParametersParceler>
/**
 * The two dialogs start from copies of the default GalleroAlertDialog's buttons with new text. The
 * limit-reached dialog also copies its cancel button with visible set to false, so that button is
 * hidden by default.
 */
data class CameraScreenConfiguration(
    var cameraConfiguration: DocumentScannerCameraConfiguration = DocumentScannerCameraConfiguration(),
    var topBarTitle: StyledText = StyledText(visible = false, text = "?cameraTopBarTitle", color = GalleroColor("?sbColorOnPrimary", false)),
    var topBarBackButton: ButtonConfiguration = ButtonConfiguration(
        text = "?cameraTopBarCancelButtonTitle",
        accessibilityDescription = "?accessibilityDescriptionCameraTopBarCancelButton",
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
        foreground = ForegroundStyle(color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var topBarIntroButton: IconButton = IconButton(
        visible = true,
        color = GalleroColor("?sbColorOnPrimary", false),
        accessibilityDescription = "?accessibilityDescriptionCameraTopBarIntroButton",
    ),
    var bottomBar: CameraBottomBar = CameraBottomBar(),
    var backgroundColor: GalleroColor = GalleroColor("#000000", false),
    var topUserGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        visible = true,
        title = StyledText(text = "?cameraTopGuidance", color = GalleroColor("?sbColorOnPrimary", false)),
        background = BackgroundStyle(GalleroColor("#00000000", false), GalleroColor("#00000000", false), 0.0),
    ),
    var userGuidance: DocumentScannerUserGuidance = DocumentScannerUserGuidance(),
    var scanAssistanceOverlay: ScanAssistanceOverlay = ScanAssistanceOverlay(),
    var polygon: DocumentPolygonConfiguration = DocumentPolygonConfiguration(),
    var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(visible = false),
    var captureFeedback: CaptureFeedback = CaptureFeedback(),
    var autoRotateImages: Boolean = true,
    var timeouts: Timeouts = Timeouts(),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(),
    var vibration: Vibration = Vibration(),
    var scannerParameters: DocumentScannerParameters = DocumentScannerParameters(),
    var documentQualityAnalyzerConfiguration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration(),
    var introduction: IntroductionScreenConfiguration = IntroductionScreenConfiguration(),
    var openReviewAfterEachScan: Boolean = false,
    var acknowledgement: AcknowledgementScreenConfiguration = AcknowledgementScreenConfiguration(),
    var limitReachedAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?cameraLimitReachedAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?cameraLimitReachedAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        okButton = GalleroAlertDialog().okButton.copy(text = "?cameraLimitReachedOkButtonTitle"),
        cancelButton = GalleroAlertDialog().cancelButton.copy(visible = false),
    ),
    var cancelAlertDialog: GalleroAlertDialog = GalleroAlertDialog(
        title = StyledText(text = "?cameraCancelAlertTitle", color = GalleroColor("?sbColorOnSurface", false)),
        subtitle = StyledText(text = "?cameraCancelAlertSubtitle", color = GalleroColor("?sbColorOnSurfaceVariant", false)),
        okButton = GalleroAlertDialog().okButton.copy(text = "?cameraCancelYesButtonTitle"),
        cancelButton = GalleroAlertDialog().cancelButton.copy(text = "?cameraCancelNoButtonTitle"),
    ),
) : Parcelable {

    /** Missing keys take the primary constructor's defaults. */
    @Suppress("UNCHECKED_CAST")
    constructor(source: Map<String, Any?>) : this() {
        // A key that is missing or null gives null here, so the field keeps its default. A key
        // holding something other than a map throws ClassCastException at the cast.
        fun map(key: String) = source[key] as Map<String, Any?>?
        map("cameraConfiguration")?.let { cameraConfiguration = DocumentScannerCameraConfiguration(it) }
        // The supplied sub-map builds a new StyledText rather than updating the default. Settings
        // left out of it therefore come from StyledText's own map constructor, not from the hidden
        // title given in the primary constructor.
        map("topBarTitle")?.let { topBarTitle = StyledText(it) }
        map("topBarBackButton")?.let { topBarBackButton = ButtonConfiguration(it) }
        map("topBarIntroButton")?.let { topBarIntroButton = IconButton(it) }
        // The bottom bar is read by CameraBottomBar's map constructor, where a bottomBarMode that
        // is not an exact enum name throws.
        map("bottomBar")?.let { bottomBar = CameraBottomBar(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        map("topUserGuidance")?.let { topUserGuidance = UserGuidanceConfiguration(it) }
        map("userGuidance")?.let { userGuidance = DocumentScannerUserGuidance(it) }
        map("scanAssistanceOverlay")?.let { scanAssistanceOverlay = ScanAssistanceOverlay(it) }
        map("polygon")?.let { polygon = DocumentPolygonConfiguration(it) }
        map("viewFinder")?.let { viewFinder = ViewFinderConfiguration(it) }
        map("captureFeedback")?.let { captureFeedback = CaptureFeedback(it) }
        (source["autoRotateImages"] as Boolean?)?.let { autoRotateImages = it }
        map("timeouts")?.let { timeouts = Timeouts(it) }
        map("cameraPermission")?.let { cameraPermission = CameraPermissionScreen(it) }
        map("vibration")?.let { vibration = Vibration(it) }
        // Scanner parameters start from a fresh DocumentScannerParameters(), not from this field's
        // current value, and accept any Number. The score fields become Double, while
        // acceptedBrightnessThreshold goes through toInt, so 12.7 becomes 12. An aspectRatios list
        // replaces the default list whole, with each element built from its own map.
        map("scannerParameters")?.let { scannerParameters = scannerParameters(it) }
        map("documentQualityAnalyzerConfiguration")?.let { documentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration(it) }
        map("introduction")?.let { introduction = IntroductionScreenConfiguration(it) }
        (source["openReviewAfterEachScan"] as Boolean?)?.let { openReviewAfterEachScan = it }
        map("acknowledgement")?.let { acknowledgement = AcknowledgementScreenConfiguration(it) }
        // Once a map is supplied, the hidden cancel button set in the default is not carried over.
        // The cancel button's visibility then depends on GalleroAlertDialog's map constructor.
        map("limitReachedAlertDialog")?.let { limitReachedAlertDialog = GalleroAlertDialog(it) }
        map("cancelAlertDialog")?.let { cancelAlertDialog = GalleroAlertDialog(it) }
    }

    // A JSONObject is turned into a map with toMap and read by the map constructor, so both inputs
    // follow the same key rules.
    constructor(json: JSONObject) : this(json.toMap())
}

/** The scanner's parameters under their own names; missing keys keep their defaults. */
@Suppress("UNCHECKED_CAST")
private fun scannerParameters(source: Map<String, Any?>) = DocumentScannerParameters().apply {
    (source["acceptedAngleScore"] as Number?)?.let { acceptedAngleScore = it.toDouble() }
    (source["acceptedSizeScore"] as Number?)?.let { acceptedSizeScore = it.toDouble() }
    (source["acceptedBrightnessThreshold"] as Number?)?.let { acceptedBrightnessThreshold = it.toInt() }
    (source["acceptedAspectRatioScore"] as Number?)?.let { acceptedAspectRatioScore = it.toDouble() }
    (source["aspectRatios"] as List<Map<String, Any?>>?)?.let { list -> aspectRatios = list.map { AspectRatio(it) } }
    (source["ignoreOrientationMismatch"] as Boolean?)?.let { ignoreOrientationMismatch = it }
    (source["partiallyVisibleDocumentConfiguration"] as Map<String, Any?>?)?.let {
        // The partially visible document settings are rebuilt from their sub-map whenever the key
        // is present, replacing the default object.
        partiallyVisibleDocumentConfiguration = PartiallyVisibleDocumentConfiguration(it)
    }
}

/** The scanner's parameters in a Parcel, field by field. */
internal object ScannerParametersParceler : Parceler<DocumentScannerParameters> {
    /**
     * Reads in the exact order that write uses and passes values by position, so the arguments
     * must also match DocumentScannerParameters's constructor order; swapping the first two reads
     * would silently exchange the angle and size scores. createTypedArrayList returns null only
     * for a list written as null, which the !! turns into a NullPointerException.
     */
    override fun create(parcel: Parcel) = DocumentScannerParameters(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.createTypedArrayList(AspectRatio.CREATOR)!!,
        parcel.readInt() != 0,
        PartiallyVisibleDocumentConfiguration.CREATOR.createFromParcel(parcel),
    )

    /**
     * Any field of DocumentScannerParameters must be written and read at the same position in both
     * methods, or every later field is read from the wrong bytes.
     */
    override fun DocumentScannerParameters.write(parcel: Parcel, flags: Int) {
        parcel.writeDouble(acceptedAngleScore)
        parcel.writeDouble(acceptedSizeScore)
        parcel.writeInt(acceptedBrightnessThreshold)
        parcel.writeDouble(acceptedAspectRatioScore)
        // writeTypedList writes the size and then each AspectRatio without its class name, which
        // matches createTypedArrayList with AspectRatio.CREATOR in create.
        parcel.writeTypedList(aspectRatios)
        // The flag is stored as an int, 1 or 0, and create reads any non-zero value back as true.
        parcel.writeInt(if (ignoreOrientationMismatch) 1 else 0)
        // Written in place without a class name, which is why create reads it through
        // PartiallyVisibleDocumentConfiguration.CREATOR directly instead of readParcelable.
        partiallyVisibleDocumentConfiguration.writeToParcel(parcel, flags)
    }
}
