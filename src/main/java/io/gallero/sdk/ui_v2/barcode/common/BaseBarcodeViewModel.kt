package io.gallero.sdk.ui_v2.barcode.common

import android.graphics.Point

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.entity.ResultPoint
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingErrorCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeMappingResultCallback
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerUiItem

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Returns a barcode item which belongs with the highest likelihood to the main barcode code in the view.
 * In order to find it, we lookup the one which has the smallest averagePointDistanceToFrameCenter.
 *
 * @receiver BarcodeItems from result
 * @param frame Current frame
 * @return The detected barcode item
 */
fun List<BarcodeItem>.getFocusedBarcode(frame: FrameHandler.Frame): BarcodeItem? {
    // Returns null for an empty list; when distances tie, the first item in list order wins.
    return this
        .minByOrNull { segment -> averagePointDistanceToFrameCenter(segment, frame) }
}

/**
 * Get center of mass of an arbitrary polygon outline defined by [points].
 */
private fun getCenterOfPoints(points: List<Point>): ResultPoint {
    // Plain float average of the vertices, e.g. quad (0,0),(4,0),(4,2),(0,2) gives (2,1); an empty
    // list yields NaN coordinates.
    var centroidX = 0f
    var centroidY = 0f
    for (point in points) {
        centroidX += point.x
        centroidY += point.y
    }
    return ResultPoint(centroidX / points.size, centroidY / points.size)
}

/**
 * Calculates the distance from the center of the barcode item's points to the frame center.
 *
 * @param item source barcode item
 * @param frame the frame
 * @return distance to the frame center
 */
fun averagePointDistanceToFrameCenter(item: BarcodeItem, frame: FrameHandler.Frame): Float {
    val centerOfPoints = getCenterOfPoints(item.quad)
    val finderRect = frame.getFinderRect()

    // With a finder rect its half size is used, otherwise half the frame size, e.g. a 1280x720
    // frame gives (640,360).
    val frameCenterX = finderRect?.width()?.div(2.0f) ?: (frame.width / 2.0f)
    val frameCenterY = finderRect?.height()?.div(2.0f) ?: (frame.height / 2.0f)
    return ResultPoint.distance(centerOfPoints, ResultPoint(frameCenterX, frameCenterY))
}

suspend fun loadData(
    delegate: BarcodeItemMapper,
    item: BarcodeScannerUiItem
): BarcodeMappedData {
    // Bridges the callback-based mapper into a suspend call: the result callback returns the
    // mapped data, the error callback surfaces as IllegalStateException.
    return suspendCancellableCoroutine { continuation ->
        delegate.mapBarcodeItem(
            barcodeItem = item.barcode,
            resultCallback = BarcodeMappingResultCallback { data ->
                continuation.resume(data)
            },
            errorCallback = BarcodeMappingErrorCallback {
                continuation.resumeWithException(IllegalStateException("Mapping failed"))
            }
        )
    }
}
