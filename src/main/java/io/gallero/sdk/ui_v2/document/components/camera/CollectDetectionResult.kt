/*
 * Unpacks one detection result paired with its camera frame and hands both to processFrameResult
 * on the Default dispatcher. The per-frame polygon work therefore runs off the caller's thread,
 * while the caller suspends until it finishes.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.Matrix

import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun collectDetectionResult(
    result: Pair<DocumentDetectionResult, FrameHandler.Frame>?,
    polygonOverlayExtension: List<PolygonOverlayExtension>,
    polygonState: PolygonElement,
    pointMapped: FloatArray,
    matrix: Matrix,
    transformedPoint: FloatArray,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean,
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    polygonHelper: PolygonViewHelper
) {
    // A null emission is ignored, so nothing is processed and the polygon state stays as it was.
    result?.let {
        val (detectionResult, frame) = result
        frame?.let {
            // withContext supplies the CoroutineScope receiver that processFrameResult needs and
            // returns only after it completes, so the shared arrays and matrix are not reused
            // before this frame is done.
            withContext(Dispatchers.Default) {
                processFrameResult(
                    frame = it,
                    polygonOverlayExtension = polygonOverlayExtension,
                    polygonState = polygonState,
                    detectionResult = detectionResult,
                    pointMapped = pointMapped,
                    matrix = matrix,
                    transformedPoint = transformedPoint,
                    isPolygonOk = isPolygonOk,
                    getOkPolygonStyle = getOkPolygonStyle,
                    defaultPolygonStyle = defaultPolygonStyle,
                    getNotOkPolygonStyle = getNotOkPolygonStyle,
                    polygonHelper = polygonHelper
                )
            }
        }
    }
}
