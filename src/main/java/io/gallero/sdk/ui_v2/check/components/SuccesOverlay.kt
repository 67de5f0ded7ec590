/*
 * Draws a full-screen completion overlay for the check scanner: a tinted box centers a column
 * holding an animated mark and, optionally, a message below it. The caller picks the mark with
 * showWarning, while all colors and the message come from the passed ScanCompletionOverlay and are
 * resolved through colorOrPalette.
 */
package io.gallero.sdk.ui_v2.check.components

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

import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.common.ScanCompletionOverlay
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.animation.AnimatedWarningMark
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * showWarning defaults to false, so callers that omit it get the check mark rather than the
 * warning mark.
 */
@Composable
fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay,
    showWarning: Boolean = false,
) {
    // The box fills its parent and paints the overlay background over that whole area, with the
    // column centered inside it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(color = completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            val iconColor = completionOverlay.iconColor
            // Both branches use the same 68 dp size, 4 dp strokes and transparent fill, so only
            // the mark shape differs between success and warning. The mark and its border both
            // take iconColor.
            when (showWarning) {
                true -> {
                    AnimatedWarningMark(
                        modifier = Modifier.size(68.dp),
                        markFatness = 4.dp,
                        borderFatness = 4.dp,
                        color = iconColor.colorOrPalette(),
                        backgroundColor = Color.Transparent,
                        borderColor = iconColor.colorOrPalette(),
                    )
                }
                false -> {
                    AnimatedCheckMark(
                        modifier = Modifier.size(68.dp),
                        markFatness = 4.dp,
                        borderFatness = 4.dp,
                        color = iconColor.colorOrPalette(),
                        backgroundColor = Color.Transparent,
                        borderColor = iconColor.colorOrPalette(),
                    )
                }
            }
            // When the message is hidden, the spacer is skipped too, so the icon stays centered
            // alone with no 16 dp gap below it.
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

/**
 * Renders the default success overlay from a fresh CheckScannerScreenConfiguration, showing the
 * check mark.
 */
@Preview
@Composable
private fun SuccessOverlayPreview() {
    ScanCompletionOverlay(
        completionOverlay = CheckScannerScreenConfiguration().successOverlay,
        showWarning = false,
    )
}
