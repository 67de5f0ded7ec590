/*
 * Draws a square placeholder of imageSize, rounded with the shared corner radius and filled with
 * the caller's brush, so an animated brush shows as shimmer.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.Dp

import io.gallero.sdk.ui_v2.common.Constants

internal class ShimmerBoxLambda(private val imageSize: Dp) {
    @Composable
    operator fun invoke(brush: Brush) {
        // Clip precedes background so the fill is cut to the rounded corners.
        Box(
            modifier = Modifier
                .size(imageSize)
                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                .background(brush)
        )
    }
}
