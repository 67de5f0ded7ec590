/*
 * Draws a full-screen completion overlay from a ScanCompletionOverlay setting: a tinted backdrop,
 * a centred animated check mark, and an optional message under it. Every colour is resolved
 * through colorOrPalette, and the message text through textValue. A preview renders it with the
 * default MRZ success overlay.
 */
package io.gallero.sdk.ui_v2.mrz.components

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
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration

@Composable
fun ScanCompletionOverlay(
    completionOverlay: ScanCompletionOverlay
) {
    // The box fills the whole parent and centres its content, so the overlay covers the scanner
    // view below it.
    Box(
        Modifier
            .fillMaxSize()
            .background(
                completionOverlay.overlayBackgroundColor.colorOrPalette()
            ),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top
        ) {
            // Both the ring and the mark use iconColor, and the fill is transparent, so the icon
            // shows the overlay background through it.
            AnimatedCheckMark(
                Modifier
                    .size(68.dp),
                markFatness = 4.dp,
                borderFatness = 4.dp,
                borderColor = completionOverlay.iconColor.colorOrPalette(),
                backgroundColor = Color.Transparent,
                color = completionOverlay.iconColor.colorOrPalette()
            )

            // When the message is hidden, the 16.dp spacer is skipped too, so the check mark stays
            // centred on its own.
            if (completionOverlay.message.visible) {
                Spacer(Modifier.height(16.dp))

                Text(
                    text = completionOverlay.message.text.textValue(),
                    color = completionOverlay.message.color.colorOrPalette(),
                    style = MaterialTheme.typography.body2
                )
            }
        }
    }
}

@Preview
@Composable
private fun SuccessOverlayPreview() {
    // The preview uses the success overlay from a default MrzScannerScreenConfiguration, so it
    // shows the default colours and message.
    ScanCompletionOverlay(MrzScannerScreenConfiguration().successOverlay)
}
