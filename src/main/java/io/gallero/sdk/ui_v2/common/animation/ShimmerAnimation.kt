/*
 * Builds a diagonal linear-gradient brush whose end point keeps sliding from the origin to (1000,
 * 1000) and then restarts, and hands that brush to content so the caller can paint a shimmer.
 */
package io.gallero.sdk.ui_v2.common.animation

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import io.gallero.sdk.ui_v2.common.Constants

@Composable
fun ShimmerAnimation(
    color: Color,
    content: @Composable (Brush) -> Unit
) {
    // Restart mode jumps back to 0 after each period instead of reversing, and the value is used
    // directly as pixel coordinates.
    val shimmerAnimation =
        rememberInfiniteTransition().animateFloat(
            initialValue = 0f,
            targetValue = 1000f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = Constants.Ui.shimmerAnimationDurationMs, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Restart
            )
        )

    // With an input alpha of 1, the stops come out as 0.9, 0.2 and 0.9, so a faint band sits
    // between two denser edges while the gradient stretches as the end point moves.
    val shimmerBrush = Brush
        .linearGradient(
            colors = listOf(
                color.copy(
                    alpha = color.alpha * 0.9f
                ),
                color.copy(alpha = color.alpha * 0.2f), // 0.20f
                color.copy(
                    alpha = color.alpha * 0.9f
                )
            ),
            start = Offset(0f, 0f),
            end = Offset(shimmerAnimation.value, shimmerAnimation.value)
        )

    // Because the animated value is read during composition, content recomposes with a new brush
    // on every animation frame.
    content(shimmerBrush)
}
