/*
 * Renders CroppingScreenView in the Compose design-time preview, using a default configuration,
 * the GalleroRed color, an empty image state and a fresh CroppingState. Zoom and filter selection
 * are on, the magnifier is off, and every callback does nothing.
 */
package io.gallero.sdk.ui_v2.document.screen.crop

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.tooling.preview.Preview

import io.gallero.sdk.ui_v2.common.utils.GalleroRed
import io.gallero.sdk.ui_v2.document.configuration.CroppingScreenConfiguration

@Preview
@Composable
private fun CroppingScreenViewPreview() {
    val configuration = CroppingScreenConfiguration()
    val color = GalleroRed()
    // Holding null means the preview shows the screen without any loaded bitmap.
    val state = remember { mutableStateOf<Bitmap?>(null) }
    // A fresh CroppingState starts from its default polygon and zero rotation.
    val state2 = CroppingState()
    // The first parameter keeps its default value
    CroppingScreenView(
        configuration = configuration,
        color = color,
        image = state,
        croppingState = state2,
        isZoomed = true,
        isFilterSelectionVisible = true,
        showMagnifier = false,
        toggleMagnifier = {},
        back = {},
        next = {},
    )
}
