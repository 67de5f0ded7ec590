package io.gallero.sdk.ui_v2.mrz

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPermissionScreen
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroCameraPermissionView
import io.gallero.sdk.ui_v2.mrz.screen.MrzScannerCustomUIInternal

/**
 * This is the width-to-height ratio of the default finder. A finder 345 px wide is 345 / 4.3125 =
 * 80 px tall.
 */
const val adjustedMrzThreeLinedFinderAspectRatio = 4.3125

/**
 * This is the default used by MrzScannerCustomUI. Pass another FinderConfiguration to change the
 * finder shape.
 */
val defaultMrzFinderConfiguration =
    FinderConfiguration(aspectRatio = AspectRatio(adjustedMrzThreeLinedFinderAspectRatio, 1.0))

/**
 * MRZ Scanner custom UI composable API.
 *
 * @param modifier the modifier to be applied to the layout
 * @param cameraEnabled whether the camera should be opened automatically after view initialization or not
 * @param cameraModule the camera module to be used, null for default camera settings
 * @param cameraPreviewMode the camera preview mode, null for default value
 * @param minFocusDistanceLock option to set the minimum integral focus distance for the camera when scanning (false by default). There can be some devices
 * that have unstable auto focus behaviour in close range, by toggling this option you can find out whether it is better to enable/disable it.
 * This should only be enabled when use cases require scanning only close range objects.
 * @param touchToFocusEnabled option to allow using touching the camera preview to refocus camera. false by default.
 * @param torchEnabled whether the flash/torch should be enabled or not, false by default
 * @param zoomLevel the camera zoom level, 1 by default
 * @param mrzScanningEnabled whether the MRZ scanning should be enabled in the UI from the beginning or not
 * @param mrzScannerConfiguration the MRZ scanner configuration
 * @param finderConfiguration the finder view configuration, defaultMrzFinderConfiguration by default
 * @param permissionView the permission view composable to be shown if the camera permission was not yet granted.
 * @param onMrzScanningResult the callback to be invoked as soon as a result of type [MrzScannerResult] is delivered.
 */
@Composable
fun MrzScannerCustomUI(
    modifier: Modifier = Modifier,
    cameraEnabled: Boolean = true,
    cameraModule: CameraModule? = CameraModule.BACK,
    cameraPreviewMode: CameraPreviewMode? = CameraPreviewMode.FILL_IN,
    minFocusDistanceLock: Boolean = false,
    touchToFocusEnabled: Boolean = false,
    torchEnabled: Boolean = false,
    zoomLevel: Float = 1f,
    mrzScanningEnabled: Boolean = true,
    mrzScannerConfiguration: MrzScannerConfiguration = MrzScannerConfiguration(),
    finderConfiguration: FinderConfiguration = defaultMrzFinderConfiguration,
    permissionView: @Composable () -> Unit = { GalleroCameraPermissionView(permissionConfig = CameraPermissionScreen(), onClose = {}) },
    onMrzScanningResult: (Result<MrzScannerResult>) -> Unit = {},
) {
    // LocalContext can only be read during composition, so the context is taken here.
    val context = LocalContext.current
    // Remembered so that recomposition keeps one GalleroSDK instance for this composable instead
    // of creating a new one each time.
    val sdk = remember { GalleroSDK(context) }
    // The scanner factory is remembered per sdk and configuration. Recomposition reuses it, and
    // only a configuration that is not equal to the previous one produces a new factory. Each call
    // of the factory creates a new scanner.
    MrzScannerCustomUIInternal(
        modifier = modifier,
        cameraEnabled = cameraEnabled,
        cameraModule = cameraModule ?: CameraModule.BACK,
        cameraPreviewMode = cameraPreviewMode ?: CameraPreviewMode.FILL_IN,
        minFocusDistanceLock = minFocusDistanceLock,
        touchToFocusEnabled = touchToFocusEnabled,
        torchEnabled = torchEnabled,
        zoomLevel = zoomLevel,
        mrzScanningEnabled = mrzScanningEnabled,
        finderConfiguration = finderConfiguration,
        permissionView = permissionView,
        mrzScannerProvider = remember(sdk, mrzScannerConfiguration) { { sdk.createMrzScanner(mrzScannerConfiguration) } },
        onMrzScanningResult = onMrzScanningResult
    )
}
