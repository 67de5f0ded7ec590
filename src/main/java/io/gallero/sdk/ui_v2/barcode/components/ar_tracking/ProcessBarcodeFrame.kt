/*
 * Rebuilds the list of tracked barcode elements for one frame. An element from the previous list
 * is reused when compareBarcodeItems matches its item; otherwise a new element starts with the
 * default style. Each element gets a polygon mapped from the current frame geometry. Elements that
 * dropped out have their animations stopped on the main thread. Every remaining element runs
 * highlighting, data lookup, styling and polygon animation before the new list is published.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

internal suspend fun <T> processBarcodeFrame(
    scope: CoroutineScope,
    result: List<BarcodeItem>?,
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
    // Until a frame with non-zero width and height has been recorded, nothing is processed and
    // barcodeElements stays unchanged.
    if (frameWidth.value == 0 || frameHeight.value == 0) return

    processNewFrame(result ?: emptyList(), mapBarcodeValues)

    // The keys of mapBarcodeValues, as left by processNewFrame, decide which barcodes are tracked,
    // rather than the raw result list.
    val newBarcodes = mapBarcodeValues.keys.toList()
    val newBarcodeElements = newBarcodes.map { barcode ->
        val element = barcodeElements.value.firstOrNull { compareBarcodeItems(it.barcodeItem, barcode) }
            ?: BarcodeElement(barcode, defaultPolygonStyle)
        element.polygon = mapBarcodePolygonToPointsArray(
            barcode,
            frameHeight.value,
            frameWidth.value,
            orientation.value,
            finderRect.value,
            cameraModule.value,
            analyticFrameMirrored.value
        )
        // The element was matched through compareBarcodeItems rather than equality, so it takes
        // this frame's item.
        element.barcodeItem = barcode
        element
    }

    // Old elements are found by list membership, so only those whose item matched no current
    // barcode are stopped.
    val listToStopAnimation: MutableList<BarcodeElement<*>> = barcodeElements.value.filter { !newBarcodeElements.contains(it) }.toMutableList()
    scope.launch(Dispatchers.Main) {
        stopAnimations(listToStopAnimation)
    }

    // Because of the await inside the loop, each element's four jobs run in parallel, but one
    // element finishes before the next one starts.
    newBarcodeElements.forEachIndexed { _, barcodeElement ->
        val processHighlightJob = scope.async(Dispatchers.Default) {
            highlightBarcode(barcodeElement, shouldHighlight)
        }

        val getDataJob = scope.async(Dispatchers.Default) {
            getData(barcodeElement)
        }

        val getPolygonStyleJob = scope.async(Dispatchers.Default) {
            getPolygonStyle(defaultPolygonStyle, barcodeElement)
        }

        val applyPolygonAnimationJob = scope.async(Dispatchers.Default) {
            animatePolygon(barcodeElement, polygonHelper)
        }
        awaitAll(
            processHighlightJob,
            getDataJob,
            getPolygonStyleJob,
            applyPolygonAnimationJob
        )
    }

    // The new list is assigned only after every element's jobs have completed.
    barcodeElements.value = newBarcodeElements
}
