/*
 * Launches a collector in the receiver scope that turns each emission of scanner results plus
 * camera frame into updated tracking state. Frame geometry (size, orientation, finder rectangle,
 * camera module and mirroring) is first copied into the shared MutableState holders.
 * processBarcodeFrame then reads those same holders on Dispatchers.Default to rebuild
 * barcodeElements. Emissions are handled one at a time, so the next one waits until the previous
 * frame's processing has finished.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

internal fun <T> CoroutineScope.observeBarcodesFlow(
    barcodesFlow: SharedFlow<Pair<BarcodeScannerResult?, FrameHandler.Frame?>?>,
    frameWidth: MutableState<Int>,
    frameHeight: MutableState<Int>,
    orientation: MutableState<Int>,
    finderRect: MutableState<Rect?>,
    cameraModule: MutableState<CameraModule?>,
    analyticFrameMirrored: MutableState<Boolean>,
    mapBarcodeValues: MutableMap<BarcodeItem, T>,
    barcodeElements: MutableState<List<BarcodeElement<T>>>,
    defaultPolygonStyle: BarcodePolygonStyle,
    shouldHighlight: (element: BarcodeElement<T>) -> Boolean,
    getData: suspend (element: BarcodeElement<T>) -> Unit,
    getPolygonStyle: (defaultPolygonStyle: BarcodePolygonStyle, element: BarcodeElement<T>) -> Unit,
    polygonHelper: PolygonViewHelper
) {
    barcodesFlow.onEach { pair ->
        val result = pair?.first?.barcodes
        val frame = pair?.second
        // Without a frame, the holders keep the previous frame's geometry, so barcodes are still
        // mapped with the last known values.
        if (frame != null) {
            frameWidth.value = frame.width
            frameHeight.value = frame.height
            orientation.value = frame.frameOrientation
            val rect = frame.finderRect
            // A null finder rectangle becomes Rect(0f, 0f, 0f, 0f) rather than null.
            finderRect.value = Rect(
                rect?.left?.toFloat() ?: 0f,
                rect?.top?.toFloat() ?: 0f,
                rect?.right?.toFloat() ?: 0f,
                rect?.bottom?.toFloat() ?: 0f
            )
            cameraModule.value = frame.cameraModule
            analyticFrameMirrored.value = frame.analyzerFrameMirrored
        }
        // Call the suspending function within the coroutine scope
        withContext(Dispatchers.Default) {
            // The withContext scope is passed in, so coroutines that processBarcodeFrame launches
            // are its children, and withContext returns only once they finish.
            processBarcodeFrame(
                this,
                result,
                frameWidth,
                frameHeight,
                orientation,
                finderRect,
                cameraModule,
                analyticFrameMirrored,
                mapBarcodeValues,
                barcodeElements,
                defaultPolygonStyle,
                shouldHighlight,
                getData,
                getPolygonStyle,
                polygonHelper
            )
        }
    }.launchIn(this)
}
