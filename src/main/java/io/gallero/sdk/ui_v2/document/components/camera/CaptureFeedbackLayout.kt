package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable

/** The feedback the camera screen draws over everything when a page is snapped. */
interface CaptureFeedbackLayout {
    @Composable
    fun PreviewOverlay()
}
