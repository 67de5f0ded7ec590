/*
 * Draws a full-screen completion overlay from a ScanCompletionOverlay configuration: a colored
 * backdrop with an animated check mark centered on it and an optional message below. Colors come
 * from the configuration through colorOrPalette, and the message text comes through textValue.
 */
package io.gallero.sdk.ui_v2.vin.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration

@Composable
internal fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay,
) {
    // The Box fills the screen and centers its column, so the backdrop covers everything beneath
    // while the icon stays in the middle.
    Box(
        Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Used for both the circle and the mark, so the two always match.
            val iconColor = completionOverlay.iconColor
            // Drawn at a fixed 68dp with 4dp strokes for both border and mark; the transparent
            // fill lets the overlay background show inside the circle.
            AnimatedCheckMark(
                modifier = Modifier.size(68.dp),
                borderFatness = 4.dp,
                markFatness = 4.dp,
                borderColor = iconColor.colorOrPalette(),
                backgroundColor = Color.Transparent,
                color = iconColor.colorOrPalette(),
            )
            // When the message is hidden, the spacer and the text are both skipped, so only the
            // check mark remains.
            if (completionOverlay.message.visible) {
                // The spacer sits inside the condition so that no 16dp gap is left when there is
                // no message.
                Spacer(Modifier.height(16.dp))
                Text(
                    text = completionOverlay.message.text.textValue(),
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body2,
                )
            }
        }
    }
}

@Preview
@Composable
private fun SuccessOverlayPreview() {
    // Uses a default-constructed VinScannerScreenConfiguration, so the preview shows its default
    // successOverlay values.
    ScanCompletionOverlay(VinScannerScreenConfiguration().successOverlay)
}
