/*
 * Draws the document-detection AR overlay by delegating to GalleroPolygonArOverlay and adding one
 * progress-polygon animation as its overlay extension. Detection results paired with camera frames
 * arrive through the shared flow and are passed straight through, together with the OK predicate
 * and the three style callbacks. The composition local defaults to no auto-snapping controller.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.document.DocumentAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus

import kotlinx.coroutines.flow.SharedFlow

/**
 * Auto snapping controller provider, with no controller provided by default.
 */
val LocalDocumentAutoSnappingControllerProvider: ProvidableCompositionLocal<DocumentAutoSnappingController?> =
    compositionLocalOf<DocumentAutoSnappingController?> { null }

/**
 * Gallero AR overlay Composable function.
 *
 * Renders the document detection polygon together with an animated progress polygon outline.
 */
@Composable
fun GalleroDocumentArOverlay(
    dataFlow: SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>,
    drawPolygon: Boolean = true,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean = { it == DocumentDetectionStatus.OK },
    getOkPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    getNotOkPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    getProgressPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
) {
    // With no remember keys, the list and its animation are built on first composition and then
    // reused, keeping the getProgressPolygonStyle captured at that point.
    val progressPolygonAnimations =
        remember {
            // The list holds exactly one animation, whose autoSnapProgressEnabled state starts as
            // true.
            listOf(
                ProgressPolygonAnimation(
                    getPolygonStyle = getProgressPolygonStyle,
                    autoSnapProgressEnabled = mutableStateOf(true),
                ),
            )
        }

    // Every caller argument is forwarded unchanged; this call adds only the extension list.
    GalleroPolygonArOverlay(
        dataFlow = dataFlow,
        drawPolygon = drawPolygon,
        isPolygonOk = isPolygonOk,
        getOkPolygonStyle = getOkPolygonStyle,
        getNotOkPolygonStyle = getNotOkPolygonStyle,
        polygonOverlayExtension = progressPolygonAnimations,
    )
}
