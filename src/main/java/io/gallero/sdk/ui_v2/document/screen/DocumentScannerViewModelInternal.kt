/*
 * Sets up the live document camera view model, passing camera options through and fixing
 * orientation lock, FPS limit and live scanner resolution. When a scanner is available, it gets a
 * frame handler, and one result handler is attached to it. Every detection result goes to
 * scanningResults. Successful results also go, paired with their frame, to arOverlayFlow for the
 * overlay. The result handler is registered in init, after both flows and the handler itself have
 * been created.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.document.DocumentScannerFrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.runBlocking

internal class DocumentScannerViewModelInternal(
    initialCameraModule: CameraModule = CameraModule.BACK,
    initialZoomSteps: List<Double> = listOf(1.0, 2.0, 5.0),
    defaultZoomFactor: Double = 1.0,
    initialTorchEnabled: Boolean = false,
    initialMinFocusDistanceLock: Boolean = false,
    initialTouchToFocusEnabled: Boolean = false,
    initialPinchToZoomEnabled: Boolean = true,
    initialSnapAnimationEnabled: Boolean = true,
    initialCameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    scannerWrapper: Result<out DocumentScanner>,
    flashAvailable: Boolean = true,
) : GalleroComposeCameraViewModel(
    initialCameraModule = initialCameraModule,
    initialZoomSteps = initialZoomSteps,
    defaultZoomFactor = defaultZoomFactor,
    initialTorchEnabled = initialTorchEnabled,
    initialMinFocusDistanceLock = initialMinFocusDistanceLock,
    initialTouchToFocusEnabled = initialTouchToFocusEnabled,
    initialPinchToZoomEnabled = initialPinchToZoomEnabled,
    initialSnapAnimationEnabled = initialSnapAnimationEnabled,
    initialOrientationLockMode = OrientationLockMode.NONE,
    initialCameraPreviewMode = initialCameraPreviewMode,
    flashAvailable = flashAvailable,
    initialFpsLimit = 0,
    initialLiveScannerResolution = CameraLiveScannerResolution.AUTO,
) {

    /**
     * Null when scannerWrapper holds no scanner. In that case no result handler is registered and
     * neither flow ever emits.
     */
    val frameHandler =
        scannerWrapper.getOrNull()
            ?.let { documentScanner -> DocumentScannerFrameHandler(documentScanner) }

    /**
     * No replay or buffer, so collectors that subscribe late miss earlier results, and emit waits
     * until every current subscriber has taken the value.
     */
    private val _scanningResults = MutableSharedFlow<Result<DocumentDetectionResult>>()
    val scanningResults: SharedFlow<Result<DocumentDetectionResult>> = _scanningResults

    private val _arOverlayFlow = MutableSharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>()
    val arOverlayFlow: SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>> = _arOverlayFlow

    /**
     * The callback is not a suspend function, so emits run inside runBlocking, and the frame
     * thread blocks while a subscriber is slow. Failures reach only scanningResults, never the
     * overlay flow.
     */
    val handler = DocumentScannerFrameHandler.ResultHandler { result, frame ->
        runBlocking {
            _scanningResults.emit(result)
        }
        if (result is Result.Success) {
            val res = result.data
            runBlocking {
                _arOverlayFlow.emit(res to frame)
            }
        }
        false
    }

    /**
     * Runs after the property initializers above, so handler is already built when it is attached.
     */
    init {
        frameHandler?.addResultHandler(handler)
    }
}
