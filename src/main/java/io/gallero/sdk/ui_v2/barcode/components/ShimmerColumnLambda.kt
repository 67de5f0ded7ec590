/*
 * Draws placeholder bars for a barcode item's title, subtitle and count controls inside a column
 * as tall as imageSize, the same size ShimmerBoxLambda uses for its square. Each bar is drawn only
 * when its SheetContent part is visible or manual count change is enabled, and every bar is filled
 * with the one brush passed in.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.Constants

internal class ShimmerColumnLambda(
    private val endPadding: Dp,
    private val imageSize: Dp,
    private val config: SheetContent,
    private val manualCountChangeEnabled: Boolean,
) {
    @Composable
    operator fun invoke(shimmerBrush: Brush) {
        // With all three bars shown the stack needs 16+4+16+6+40 = 82dp of the fixed imageSize
        // height.
        Column(
            modifier = Modifier
                .padding(end = endPadding)
                .height(imageSize)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (config.barcodeItemTitle.visible) {
                // Title shimmer
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(16.dp)
                        .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                        .background(shimmerBrush)
                )
                // The 4dp gap is added only after a title, so a lone subtitle starts at the top.
                Spacer(modifier = Modifier.height(4.dp))
            }

            if (config.barcodeItemSubtitle.visible) {
                // Subtitle shimmer
                Box(
                    modifier = Modifier
                        .width(57.dp)
                        .height(16.dp)
                        .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                        .background(shimmerBrush)
                )
                // The 6dp gap sits only between subtitle and controls; with the subtitle hidden
                // the controls start right under the title's spacer.
                if (manualCountChangeEnabled) {
                    Spacer(modifier = Modifier.height(6.dp))
                }
            }

            // Checked apart from the subtitle so the controls bar still shows when both text parts
            // are hidden.
            if (manualCountChangeEnabled) {
                // Count controls shimmer
                Box(
                    modifier = Modifier
                        .width(120.dp)
                        .height(40.dp)
                        .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                        .background(shimmerBrush)
                )
            }
        }
    }
}
