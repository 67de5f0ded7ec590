/*
 * Draws a full-screen overlay that tells the user a scan has finished. It shows an animated check
 * mark centred on a tinted background, with an optional line of text below it. Every colour and
 * the message come from the given ScanCompletionOverlay, and each colour goes through
 * colorOrPalette() before it is used. The preview shows the default success overlay from the
 * text-pattern scanner configuration.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration

@Composable
fun ScanCompletionOverlay(completionOverlay: ScanCompletionOverlay) {
    // The Box fills the whole screen and takes the overlay background colour, so it covers the
    // content beneath it while keeping the column centred.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Inside this block iconColor is the receiver, so the check mark's border and mark
            // both take their colour from iconColor and always match. The transparent background
            // lets the overlay tint show through.
            with(completionOverlay.iconColor) {
                AnimatedCheckMark(
                    modifier = Modifier.size(68.dp),
                    borderFatness = 4.dp,
                    markFatness = 4.dp,
                    borderColor = colorOrPalette(),
                    backgroundColor = Color.Transparent,
                    color = this.colorOrPalette(),
                )
            }

            // The spacer is added only with the text, so a hidden message leaves the check mark
            // alone in the centre with no extra gap below it.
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
private fun SuccessOverlayPreview(){
    ScanCompletionOverlay(completionOverlay = TextPatternScannerScreenConfiguration().successOverlay)
}
