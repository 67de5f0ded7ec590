/*
 * Reads size, orientation, finder area, mirroring and camera module from a camera frame and
 * forwards them with the detection result to processDocumentResult, which does the polygon mapping
 * and styling. Every other argument passes through unchanged.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.Matrix

import androidx.compose.ui.geometry.Rect

import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.processFrameResult(
    frame: FrameHandler.Frame,
    polygonOverlayExtension: List<PolygonOverlayExtension>,
    polygonState: PolygonElement,
    detectionResult: DocumentDetectionResult,
    pointMapped: FloatArray,
    matrix: Matrix,
    transformedPoint: FloatArray,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean,
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle,
    polygonHelper: PolygonViewHelper
) {
    val frameWidth = frame.width
    val frameHeight = frame.height
    val orientation = frame.frameOrientation
    // Without a finder rect every edge falls back to 0
    val finderRect = frame.finderRect?.run {
        // The finder rect's edges are converted with toFloat for the Compose Rect constructor.
        Rect(
            left.toFloat(),
            top.toFloat(),
            right.toFloat(),
            bottom.toFloat(),
        )
    } ?: Rect.Zero
    val isFrameMirrored = frame.analyzerFrameMirrored
    val cameraModule = frame.cameraModule

    // The arguments are positional, so their order must match processDocumentResult's parameters
    // exactly, and swapping two of the same type would still compile.
    processDocumentResult(
        frameWidth,
        frameHeight,
        finderRect,
        orientation,
        polygonOverlayExtension,
        polygonState,
        detectionResult,
        cameraModule,
        isFrameMirrored,
        pointMapped,
        matrix,
        transformedPoint,
        isPolygonOk,
        getOkPolygonStyle,
        defaultPolygonStyle,
        getNotOkPolygonStyle,
        polygonHelper
    )
}
