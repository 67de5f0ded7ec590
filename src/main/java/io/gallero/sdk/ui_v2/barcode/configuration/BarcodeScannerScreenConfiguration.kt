/*
 * Gathers every setting of the barcode screen into one mutable, parcelable object, and its use
 * case chooses single, multiple or find-and-pick scanning. It can be built from a map or a JSON
 * object: each key present replaces its default, and each nested map goes to the map constructor
 * of the matching type, except the background colour, which is read as a plain string. Texts such
 * as the user guidance title begin with "?" and name a field of BarcodeTextLocalization.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.barcode.BarcodeFormatConfigurationBase
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.ui_v2.common.ActionBarConfiguration
import io.gallero.sdk.ui_v2.common.CameraConfiguration
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.Sound
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.Timeouts
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.Vibration
import io.gallero.sdk.ui_v2.common.ViewFinderConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/** The barcode screen: its scanning mode (use case), camera, scanner, look and texts. */
@Parcelize
data class BarcodeScannerScreenConfiguration(
    var useCase: BarcodeUseCase = SingleScanningMode(),
    var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    var scannerConfiguration: BarcodeScannerConfiguration = BarcodeScannerConfiguration(),
    var timeouts: Timeouts = Timeouts(),
    var sound: Sound = Sound(),
    var vibration: Vibration = Vibration(),
    var topBar: TopBarConfiguration = TopBarConfiguration(),
    var actionBar: ActionBarConfiguration = ActionBarConfiguration(),
    var viewFinder: ViewFinderConfiguration = ViewFinderConfiguration(),
    var userGuidance: UserGuidanceConfiguration = UserGuidanceConfiguration(
        title = StyledText(text = "?userGuidance", color = GalleroColor("?sbColorOnPrimary", false)),
    ),
    var cameraPermission: CameraPermissionScreen = CameraPermissionScreen(),
    var backgroundColor: GalleroColor = GalleroColor("#000000", false),
    var palette: Palette = Palette(),
    var localization: BarcodeTextLocalization = BarcodeTextLocalization(),
    var keepScreenOn: Boolean = true,
) : Parcelable {

    /** Missing keys take the primary constructor's defaults; of the scanner's settings, the formats are read. */
    constructor(source: Map<String, Any?>) : this() {
        (source["useCase"] as Map<String, Any?>?)?.let { useCase = BarcodeUseCase(it) }
        (source["cameraConfiguration"] as Map<String, Any?>?)?.let { cameraConfiguration = CameraConfiguration(it) }
        (source["scannerConfiguration"] as Map<String, Any?>?)?.let { scanner ->
            (scanner["barcodeFormatConfigurations"] as List<Map<String, Any?>>?)?.let {
                // Each format map goes through BarcodeFormatConfigurationBase's invoke, and the
                // new BarcodeScannerConfiguration keeps its defaults for everything else. When the
                // scanner map has no format list, the default configuration stays. Example: a
                // scannerConfiguration map whose barcodeFormatConfigurations list holds two maps
                // gives a scanner with two format configurations.
                scannerConfiguration = BarcodeScannerConfiguration(barcodeFormatConfigurations = it.map(BarcodeFormatConfigurationBase::invoke))
            }
        }
        (source["timeouts"] as Map<String, Any?>?)?.let { timeouts = Timeouts(it) }
        (source["sound"] as Map<String, Any?>?)?.let { sound = Sound(it) }
        (source["vibration"] as Map<String, Any?>?)?.let { vibration = Vibration(it) }
        (source["topBar"] as Map<String, Any?>?)?.let { topBar = TopBarConfiguration(it) }
        (source["actionBar"] as Map<String, Any?>?)?.let { actionBar = ActionBarConfiguration(it) }
        (source["viewFinder"] as Map<String, Any?>?)?.let { viewFinder = ViewFinderConfiguration(it) }
        (source["userGuidance"] as Map<String, Any?>?)?.let { userGuidance = UserGuidanceConfiguration(it) }
        (source["cameraPermission"] as Map<String, Any?>?)?.let { cameraPermission = CameraPermissionScreen(it) }
        (source["backgroundColor"] as String?)?.let { backgroundColor = GalleroColor(it, false) }
        (source["palette"] as Map<String, Any?>?)?.let { palette = Palette(it) }
        (source["localization"] as Map<String, Any?>?)?.let { localization = BarcodeTextLocalization(it) }
        (source["keepScreenOn"] as Boolean?)?.let { keepScreenOn = it }
    }

    /**
     * toMap turns the JSON into the map the other constructor reads, so a missing key keeps its
     * default and a key holding another type fails on its cast.
     */
    constructor(json: JSONObject) : this(json.toMap())
}
