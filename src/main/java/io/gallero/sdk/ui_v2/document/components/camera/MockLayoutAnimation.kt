package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import io.gallero.sdk.ui_v2.document.screen.camera.PreviewBitmap
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * This is a simple [PolygonOverlayExtension] that does not affect the appearance of the polygon,
 * but it waits until preview has been ended.
 * This extensions can be used whenever no visual feedback needs to be shown.
 */
internal class MockLayoutAnimation(
    val preview: SharedFlow<PreviewBitmap?>,
    val onPreviewEnded: () -> Unit,
) : PolygonOverlayExtension, CaptureFeedbackLayout {
    @Composable
    override fun Init() {
        super<PolygonOverlayExtension>.Init()
        // Keyed on Unit, so the collector starts once when composed and is cancelled when this
        // leaves the composition.
        LaunchedEffect(Unit) {
            // Every emitted preview ends at once, because nothing is drawn over it.
            preview.onEach {
                onPreviewEnded()
            }.launchIn(this)
        }
    }

    @Composable
    override fun PreviewOverlay() {
    }
}
