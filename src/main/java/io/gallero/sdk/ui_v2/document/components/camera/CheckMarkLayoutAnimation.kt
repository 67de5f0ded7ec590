/*
 * Shows a tint and a check mark over the camera area for each non-null preview bitmap. Init must
 * be composed first, because it records the camera bounds and collects the preview flow. Each
 * emission fades in, holds, fades out and then calls onPreviewEnded, writing the progress into
 * alpha. PreviewOverlay reads alpha and the recorded bounds to size and tint the overlay.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.animation.doOnEnd
import io.gallero.sdk.ui_v2.common.animation.AnimatedCheckMark
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.camera.animationCameraBoundsName
import io.gallero.sdk.ui_v2.document.configuration.PageSnapCheckMarkAnimation
import io.gallero.sdk.ui_v2.document.screen.camera.PreviewBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * Fade-in, hold and fade-out each take 250 ms, so one feedback lasts about 750 ms before
 * onPreviewEnded runs.
 */
private const val upAnimationDuration = 250L
private const val delayAnimationDuration = upAnimationDuration

// Fades an overlay with a check mark in and out over the camera area for each captured preview frame
class CheckMarkLayoutAnimation(
    val coroutineScope: CoroutineScope,
    val config: PageSnapCheckMarkAnimation,
    val preview: SharedFlow<PreviewBitmap?>,
    val onPreviewEnded: () -> Unit
) : PolygonOverlayExtension, CaptureFeedbackLayout {
    
    /**
     * This is Compose state, so each animator update recomposes PreviewOverlay, and 0 means the
     * overlay is fully hidden.
     */
    private var alpha by mutableStateOf(0f)
    /**
     * Stays a 1×1 pixel rect until the camera bounds are found in the animation metadata.
     */
    private var parentViewRect: Rect = Rect(0f, 0f, 1f, 1f)

    @Composable
    override fun Init() {
        val metadata = LocalAnimationMetadata.current

        Box(modifier = Modifier.fillMaxSize().onPlaced {
            // The bounds are taken only when the metadata holds that key; otherwise the last value
            // is kept.
            metadata[animationCameraBoundsName]?.let {
                parentViewRect = it as Rect
            }
        })

        // The constant key starts the collector once while Init stays composed and cancels it when
        // Init leaves composition.
        LaunchedEffect("CheckMark") {
            preview.onEach {
                // A null bitmap starts no animation and never reaches onPreviewEnded.
                if (it == null) return@onEach
                
                val a1 = alphaAnimator(0f, 1f).apply { 
                    doOnEnd {
                        // The end callback is not a coroutine, so the hold delay runs in the
                        // supplied scope before the fade-out starts.
                        coroutineScope.launch {
                            delay(delayAnimationDuration)
                            alphaAnimator(1f, 0f).apply {
                                doOnEnd {
                                    onPreviewEnded()
                                }
                                start()
                            }
                        }
                    }
                }
                a1.start()
            }.launchIn(this)
        }
    }
    
    /**
     * Builds a 250 ms animator over the given values that copies each animated value into alpha,
     * and callers must start it.
     */
    fun alphaAnimator(vararg values: Float): ValueAnimator = ObjectAnimator.ofFloat(*values).apply {
        duration = upAnimationDuration
        addUpdateListener {
            alpha = it.animatedValue as Float
        }
    }

    @Composable
    override fun PreviewOverlay() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            val density = LocalDensity.current
            // The configured color's own alpha is scaled by the animation, so 0.6 at half progress
            // gives 0.3.
            val bgColor = config.overlayColor.colorOrPalette().let {
                it.copy(alpha = it.alpha * alpha)
            }
            Box(
                modifier = Modifier
                    .size(
                        width = with(density) { parentViewRect.width.toDp() },
                        height = with(density) { parentViewRect.height.toDp() }
                    )
                    .background(bgColor),
                contentAlignment = Alignment.Center
            ) {
                // The check mark is composed only while the overlay is at least partly visible.
                if (alpha > 0) {
                    val fgColor = config.checkMarkColor.colorOrPalette()
                    val bgColor = config.checkMarkBackgroundColor.colorOrPalette()

                    AnimatedCheckMark(
                        Modifier.size(100.dp),
                        color = fgColor,
                        backgroundColor = bgColor
                    )
                }
            }
        }
    }
}
