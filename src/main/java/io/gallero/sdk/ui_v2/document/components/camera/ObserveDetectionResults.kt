/*
 * Subscribes to the stream of detection results and passes each emission, including nulls, to
 * collectDetectionResult with the same polygon state, style callbacks and scratch buffers.
 * Collection runs in the receiver scope, and the caller stops it through the returned Job.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.graphics.Matrix

import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * onEach suspends on each result, so emissions are handled one at a time in arrival order. Within
 * this collector, the reused pointMapped, matrix and transformedPoint buffers never serve two
 * frames at once.
 */
internal fun CoroutineScope.observeDetectionResults(
    dataFlow: SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>?>,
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
): Job =
    dataFlow
        .onEach { result ->
            collectDetectionResult(
                result = result,
                polygonOverlayExtension = polygonOverlayExtension,
                polygonState = polygonState,
                pointMapped = pointMapped,
                matrix = matrix,
                transformedPoint = transformedPoint,
                isPolygonOk = isPolygonOk,
                getOkPolygonStyle = getOkPolygonStyle,
                defaultPolygonStyle = defaultPolygonStyle,
                getNotOkPolygonStyle = getNotOkPolygonStyle,
                polygonHelper = polygonHelper
            )
        }.launchIn(this)
