/*
 * Draws a full-screen overlay shown when a scan completes, with an animated 68 dp icon and an
 * optional message centered in it. The colors, the message text and whether the message shows all
 * come from the ScanCompletionOverlay passed in. Each color goes through colorOrPalette. The
 * showWarning flag picks a warning mark in place of the check mark, and both use the same size and
 * coloring. A preview draws the default success overlay from the credit card screen configuration.
 */
package io.gallero.sdk.ui_v2.creditcard.components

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
import io.gallero.sdk.ui_v2.common.animation.AnimatedWarningMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration

@Composable
internal fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay,
    showWarning: Boolean = false,
) {
    // The box fills the parent and centers its content, so the column stays in the middle at any
    // screen size, and the background color covers the whole area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This is read once so both branches give the fill and the border the same color.
            val iconColor = completionOverlay.iconColor
            // The default is false, so callers that leave out the flag get the check mark.
            if (showWarning) {
                AnimatedWarningMark(
                    modifier = Modifier.size(68.dp),
                    markFatness = 4.dp,
                    borderFatness = 4.dp,
                    backgroundColor = iconColor.colorOrPalette(),
                    color = Color.Transparent,
                    borderColor = iconColor.colorOrPalette(),
                )
            } else {
                AnimatedCheckMark(
                    modifier = Modifier.size(68.dp),
                    markFatness = 4.dp,
                    borderFatness = 4.dp,
                    backgroundColor = iconColor.colorOrPalette(),
                    color = Color.Transparent,
                    borderColor = iconColor.colorOrPalette(),
                )
            }
            // When the message is hidden, the spacer is skipped too, so only the icon shows, with
            // no 16 dp gap under it.
            if (completionOverlay.message.visible) {
                Spacer(modifier = Modifier.height(16.dp))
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
    // Only the overlay is passed, so showWarning keeps its default of false and the preview shows
    // the check mark.
    ScanCompletionOverlay(CreditCardScannerScreenConfiguration().successOverlay)
}
