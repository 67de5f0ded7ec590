/*
 * Draws a full-screen completion overlay: a background colored from the overlay configuration, a
 * centered column holding an animated warning or check mark sized 68 dp, and an optional message
 * below it. Every color and the message text come from the ScanCompletionOverlay object passed in,
 * and the Boolean flag only picks which mark is drawn. The preview renders it with the success
 * overlay of a default screen configuration.
 */
package io.gallero.sdk.ui_v2.documentdata.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import io.gallero.sdk.ui_v2.common.animation.AnimatedWarningMark
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration

@Composable
fun ScanCompletionOverlay(completionOverlay: ScanCompletionOverlay, showWarning:Boolean = false) {


        // The Box fills all available space so the overlay covers the content beneath it, and it
        // centers the column on both axes.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(completionOverlay.overlayBackgroundColor.colorOrPalette()),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A single icon color drives both the mark and its border, while the icon
                // background stays transparent so the overlay color shows through.
                val iconColor = completionOverlay.iconColor
                // showWarning defaults to false, so callers that leave it out get the check mark.
                if (showWarning) {
                    AnimatedWarningMark(
                        modifier = Modifier.size(68.dp),
                        markFatness = 4.dp,
                        borderFatness = 4.dp,
                        color = iconColor.colorOrPalette(),
                        backgroundColor = Color.Transparent,
                        borderColor = iconColor.colorOrPalette(),
                    )
                } else {
                    AnimatedCheckMark(
                        modifier = Modifier.size(68.dp),
                        markFatness = 4.dp,
                        borderFatness = 4.dp,
                        color = iconColor.colorOrPalette(),
                        backgroundColor = Color.Transparent,
                        borderColor = iconColor.colorOrPalette(),
                    )
                }

                // When the message is hidden, the spacer is skipped too, so the icon sits alone in
                // the column with no extra gap below it.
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
    // Uses the successOverlay of a default screen configuration, so the preview shows its default
    // colors and message.
    ScanCompletionOverlay(
        completionOverlay = DocumentDataExtractorScreenConfiguration().successOverlay
    )
}
