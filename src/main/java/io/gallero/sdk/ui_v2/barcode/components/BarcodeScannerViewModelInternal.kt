/*
 * Sets up a camera view model for barcode scanning. It passes the camera settings to the base
 * Compose camera view model, fixing no orientation lock, an fps limit of 0 and automatic live
 * scanner resolution. When the scanner result holds a scanner, it wraps that scanner in a frame
 * handler. Each result the frame handler reports goes first to scanningResults. It then goes to
 * arOverlayFlow, paired with its frame on success or as null otherwise.
 */
package io.gallero.sdk.ui_v2.barcode.components

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.CameraLiveScannerResolution
import io.gallero.sdk.ui_v2.common.CameraModule
import io.gallero.sdk.ui_v2.common.CameraPreviewMode
import io.gallero.sdk.ui_v2.common.OrientationLockMode
import io.gallero.sdk.ui_v2.common.camera.GalleroComposeCameraViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.runBlocking

internal class BarcodeScannerViewModelInternal(
    private val initialCameraModule: CameraModule = CameraModule.BACK,
    private val initialZoomSteps: List<Double> = listOf(1.0, 2.0, 5.0, 10.0, 20.0, 30.0),
    private val defaultZoomFactor: Double = 1.0,
    private val initialTorchEnabled: Boolean = false,
    private val initialMinFocusDistanceLock: Boolean = false,
    private val initialTouchToFocusEnabled: Boolean = false,
    private val initialPinchToZoomEnabled: Boolean = true,
    private val initialSnapAnimationEnabled: Boolean = true,
    private val initialCameraPreviewMode: CameraPreviewMode = CameraPreviewMode.FILL_IN,
    scannerWrapper: Result<out BarcodeScanner>,
    private val flashAvailable: Boolean = true,
) : GalleroComposeCameraViewModel(
    initialCameraModule,
    initialZoomSteps,
    defaultZoomFactor,
    initialTorchEnabled,
    initialMinFocusDistanceLock,
    initialTouchToFocusEnabled = initialTouchToFocusEnabled,
    initialPinchToZoomEnabled = initialPinchToZoomEnabled,
    initialSnapAnimationEnabled = initialSnapAnimationEnabled,
    initialOrientationLockMode = OrientationLockMode.NONE,
    initialCameraPreviewMode = initialCameraPreviewMode,
    flashAvailable = flashAvailable,
    initialFpsLimit = 0,
    initialLiveScannerResolution = CameraLiveScannerResolution.AUTO,

) {

    // Frame handler exists only when the scanner was created successfully
    val frameHandler =
        scannerWrapper.getOrNull()?.let {
            BarcodeScannerFrameHandler(it).apply {
                setScanningInterval(50)
            }
        }

    /**
     * With the default settings (no replay, no buffer), emit waits until every current collector
     * has taken the value. Values emitted while no one is collecting are dropped.
     */
    private val _scanningResults = MutableSharedFlow<Result<BarcodeScannerResult>>()
    val scanningResults: SharedFlow<Result<BarcodeScannerResult>> = _scanningResults

    /**
     * A null item marks a frame whose result was not a success, so collectors can tell that this
     * frame has nothing to pair.
     */
    private val _arOverlayFlow = MutableSharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?>()
    val arOverlayFlow: SharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>?> = _arOverlayFlow

    val handler = BarcodeScannerFrameHandler.ResultHandler { result, frame ->
        runBlocking {
            _scanningResults.emit(result)
        }
        if (result is Result.Success) {
            val res = result.data
            runBlocking {
                _arOverlayFlow.emit(Pair(res, frame))
            }
        } else {
            runBlocking {
                _arOverlayFlow.emit(null)
            }
        }
        false
    }

    init {
        // Kotlin runs property initializers and init blocks in source order, so handler is already
        // assigned here. When frameHandler is null, no handler is registered and neither flow ever
        // emits.
        frameHandler?.addResultHandler(handler)
    }
}
