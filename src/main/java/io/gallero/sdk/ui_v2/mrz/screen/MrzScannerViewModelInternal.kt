/*
 * Sets up a camera view model for MRZ scanning with a fixed orientation lock of NONE, an fps limit
 * of 0 and AUTO live resolution. When scannerWrapper holds a scanner, it wraps that scanner in a
 * frame handler. Each result the frame handler delivers is forwarded into a shared flow that
 * collectors read through scanningResults. If scannerWrapper holds no scanner, frameHandler is
 * null, no handler is registered, and the flow never emits.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.common.Result
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.mrz.MrzScannerFrameHandler
import io.gallero.sdk.mrz.MrzScannerResult
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class MrzScannerViewModelInternal(
    initialCameraModule: CameraModule = CameraModule.BACK,
    initialZoomSteps: List<Double> = listOf(1.0,2.0,5.0),
    defaultZoomFactor: Double = 1.0,
    initialTorchEnabled: Boolean = false,
    initialMinFocusDistanceLock: Boolean = false,
    initialTouchToFocusEnabled: Boolean = false,
    initialPinchToZoomEnabled: Boolean = true,
    initialSnapAnimationEnabled: Boolean = true,
    initialCameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    scannerWrapper: Result<MrzScanner>,
    flashAvailable: Boolean = true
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
    val frameHandler: MrzScannerFrameHandler? = scannerWrapper.getOrNull()?.let {
        MrzScannerFrameHandler(it)
    }

    /**
     * With the default settings (no replay, no extra buffer), emit suspends until every current
     * subscriber has taken the value. If there are no subscribers, the result is dropped.
     */
    private val _scanningResults = MutableSharedFlow<Result<MrzScannerResult>>()
    val scanningResults: SharedFlow<Result<MrzScannerResult>> = _scanningResults

    /**
     * runBlocking blocks the thread that delivers the result until emit finishes, so a slow
     * collector holds up result delivery. The second callback argument is ignored, and the lambda
     * returns false after each emission.
     */
    val handler = MrzScannerFrameHandler.ResultHandler { result, _ ->
       runBlocking {  _scanningResults.emit(result)  }
        false
    }

    /**
     * This init block must stay below the handler property, because property initializers and init
     * blocks run in declaration order. Otherwise handler would not yet be set when it is
     * registered.
     */
    init {
        frameHandler?.addResultHandler(handler)
    }

}
