/*
 * Shows a barcode scanner with a live camera preview, a polygon overlay for found barcodes and a
 * camera permission flow. A view model is built once, and its scanning results go to the caller
 * only while scanning is enabled. InitCameraValueStateListeners copies later changes to zoom,
 * torch, preview mode, focus and the scanning flag into that view model. Camera permission is
 * checked and requested first, and the camera is shown only when permission is granted; otherwise
 * permissionView is shown.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.Manifest
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.PermissionStatus
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCamera
import io.gallero.sdk.ui_v2.common.camera.ZoomCameraValue
import io.gallero.sdk.ui_v2.common.components.FinderConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow

/**
 * The default barcodeScannerProvider throws, so the caller must pass a working provider. The
 * default overlay only prints clicked items.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
internal fun BarcodeScannerCustomUIInternal(
    modifier: Modifier = Modifier,
    cameraEnabled: Boolean = true,
    cameraModule: CameraModule = CameraModule.BACK,
    cameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    minFocusDistanceLock: Boolean = false,
    touchToFocusEnabled: Boolean = false,
    torchEnabled: Boolean = false,
    zoomLevel: Float = 1f,
    barcodeScanningEnabled: Boolean = true,
    finderConfiguration: FinderConfiguration = FinderConfiguration(),
    arPolygonView: @Composable (SharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>) -> Unit =
        { arOverlayFlow ->
            BarcodePolygonView(
                modifier = Modifier.fillMaxSize(),
                arOverlayFlow = arOverlayFlow,
                onItemClick = {
                    println("ARPolygon debug: clicked on item $it")
                },
                colorStates = PolygonColors.default(),
            )
        },
    permissionView: @Composable () -> Unit =
        {
            PermissionView(
                modifier = Modifier.fillMaxSize()
            )
        },
    barcodeScannerProvider: () -> Result<BarcodeScanner> = {
        throw IllegalStateException("GalleroSdkBarcodeScanner provider is not set")
    },
    onBarcodeScanningResult: (Result<BarcodeScannerResult>) -> Unit = {},
){
    val context = LocalContext.current
    // remember has no keys, so the provider is called and the view model built only on the first
    // composition. Later changes to cameraModule or barcodeScannerProvider have no effect. Whether
    // the device has a flash is read once, from the package manager, at that point.
    val view = remember {
        BarcodeScannerViewModelInternal(
            barcodeScanner =  barcodeScannerProvider(),
            cameraModule = cameraModule,
            cameraPreviewMode = cameraPreviewMode,
            touchToFocusEnabled = touchToFocusEnabled,
            zoomLevel = zoomLevel,
            hasFlash = context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH),
            torchEnabled = torchEnabled,
            minFocusDistanceLock = minFocusDistanceLock,
        )
    }

    // rememberUpdatedState lets the collector below, started once, always read the newest flag and
    // callback without restarting collection.
    val currentScanningEnabled = rememberUpdatedState(barcodeScanningEnabled)
    val currentOnResult = rememberUpdatedState(onBarcodeScanningResult)
    // With the Unit key, collection starts on first composition and runs until this composable
    // leaves composition.
    LaunchedEffect(Unit) {
        view.scanningResults.collect { scanningResult ->
            if (currentScanningEnabled.value) {
                if (scanningResult != null) {
                    currentOnResult.value(scanningResult)
                }
            }
        }
    }

    InitCameraValueStateListeners(
        zoomLevel = zoomLevel,
        view = view,
        torchEnabled = torchEnabled,
        cameraPreviewMode = cameraPreviewMode,
        touchToFocusEnabled = touchToFocusEnabled,
        barcodeScanningEnabled = barcodeScanningEnabled,
        minFocusDistanceLock = minFocusDistanceLock,
    )

    // LocalInspectionMode is true in the IDE preview. There the permission check is skipped,
    // permission counts as granted, and no frame handler is attached.
    val isInPreviewMode = LocalInspectionMode.current
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        var isPermissionGranted = true
        if (!isInPreviewMode) {
            val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
            CheckPermissionStatus(cameraPermissionState) {
                // This block runs as the LaunchedEffect in CheckPermissionStatus. It runs again
                // each time the grant status changes, so the view model's permissionEnabled
                // follows the real status in both directions.
                view.permissionEnabled.value = cameraPermissionState.status.isGranted
            }
            isPermissionGranted = cameraPermissionState.status.isGranted
        }

        if (isPermissionGranted) {
            // When permission is granted but cameraEnabled is false, the Box stays empty.
            if (cameraEnabled)
                GalleroComposeCamera(
                    modifier = Modifier
                        .fillMaxSize(),
                    viewModelProvider = { view },
                    clearColor = Color.Black,
                    arOverlays = { arPolygonView(view.arOverlayFlow) },
                    onViewInitialized = { camera: IGalleroCameraView ->
                        if (!isInPreviewMode) {
                            // Remove first so the handler is never registered twice
                            view.frameHandler?.let { frameHandler: FrameHandler ->
                                camera.removeFrameHandler(frameHandler)
                                camera.addFrameHandler(frameHandler)
                            }
                        }
                    },
                    finderConfiguration = finderConfiguration,
                )
        } else {
            // Shown when the camera permission is not granted, including after the user refuses
            // the request.
            permissionView()
        }
    }
}

@Composable
private fun InitCameraValueStateListeners(
    zoomLevel: Float,
    view: BarcodeScannerViewModelInternal,
    torchEnabled: Boolean,
    cameraPreviewMode: CameraPreviewMode,
    touchToFocusEnabled: Boolean,
    barcodeScanningEnabled: Boolean,
    minFocusDistanceLock: Boolean,
) {
    // Each effect below runs on first composition and again whenever its key changes. The first
    // run writes the same value the view model already got in its constructor.
    LaunchedEffect(zoomLevel) {
        view.zoomState.value = ZoomCameraValue(zoomLevel, true)
    }

    LaunchedEffect(torchEnabled) {
        view.torchEnabled.value = torchEnabled
    }
    LaunchedEffect(cameraPreviewMode) {
        view.cameraPreviewMode.value = cameraPreviewMode
    }
    LaunchedEffect(touchToFocusEnabled) {
        view.touchToFocusEnabled.value = touchToFocusEnabled
    }

    // When the view model has no frame handler, this does nothing.
    LaunchedEffect(barcodeScanningEnabled) {
        view.frameHandler?.setEnabled(barcodeScanningEnabled)
    }

    LaunchedEffect(minFocusDistanceLock) {
        view.minFocusDistanceLock.value = minFocusDistanceLock
    }
}

/**
 * Passes permissionGrantedBlock to a LaunchedEffect keyed on the grant status and the block, so it
 * runs on first composition and after every change to either. Outside preview, the permission is
 * requested on each composition while the status is Denied with shouldShowRationale false. When a
 * rationale should be shown, no request is made automatically.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun CheckPermissionStatus(
    cameraPermissionState: PermissionState,
    permissionGrantedBlock: CoroutineScope.() -> Unit,
) {
    val isPermissionGranted = cameraPermissionState.status.isGranted
    LaunchedEffect(isPermissionGranted, permissionGrantedBlock)

    if (cameraPermissionState.status == PermissionStatus.Denied(false)
        && !LocalInspectionMode.current
    ) {
        // SideEffect runs after the composition is applied, so the request dialog is not launched
        // while composing.
        SideEffect {
            cameraPermissionState.launchPermissionRequest()
        }
    }
}
