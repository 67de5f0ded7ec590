/*
 * Shows one page full-screen over a tinted backdrop. It animates the page out of its thumbnail's
 * spot on open and back into it on close. ReviewZoomedPageView reads the thumbnail's offset and
 * size from LocalGalleroZoomElementScope. A Boolean transition on appearedState then fades the
 * backdrop and slides the image between the thumbnail center and the container center. The close
 * button's click first runs dismissCancelButton, which zooms out. Its onClose then launches
 * closeWithAnimation, which reverses the transition and finally calls the caller's onClose.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.graphics.PointF
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateOffset
import androidx.compose.animation.core.animateOffsetAsState
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.components.LocalGalleroZoomElementScope
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.StatusBarSpacer
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.document.components.ZoomableImage
import io.gallero.sdk.ui_v2.document.configuration.ZoomOverlay

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * appearedState starts false, so the first composition places the page on its thumbnail before
 * appearAnimation flips it to true.
 */
@Composable
fun ReviewZoomedPageView(
    modifier: Modifier = Modifier,
    config: ZoomOverlay,
    pageData: ZoomablePage,
    maxScale: Float = 4f,
    minScale: Float = 1f,
    appearScale: Float = 1f,
    doubleTapScale: Float = 2f,
    appearedState: MutableState<Boolean> = remember { mutableStateOf(false) },
    onClose: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Every animation keyed on this transition moves together whenever appearedState.value
    // changes, in both directions.
    val transition: Transition<Boolean> = updateTransition(appearedState.value, label = "previewTransition")

    // The target is the overlay color's own alpha. Because the backdrop below draws that color at
    // full alpha under this modifier, an overlay alpha of 0.6 fades the backdrop from 0 to 0.6.
    val backgroundAlpha by transition.animateFloat(label = "backgroundAlpha") { appear ->
        if (appear) config.overlayColor.colorOrPalette().alpha else 0f
    }

    BoxWithConstraints(modifier.semantics { isTraversalGroup = true }) {
        val containerW = constraints.maxWidth.toFloat()
        val containerH = constraints.maxHeight.toFloat()

        Box(
            modifier = Modifier
                .fillMaxSize()
                .alpha(backgroundAlpha)
                .background(config.overlayColor.colorOrPalette().copy(alpha = 1f)),
        )

        // Offset of the page thumbnail's center relative to the container center
        val zoomScope = LocalGalleroZoomElementScope.current
        // Entries are matched by the page's uuid. With no entry, the page opens in place with a
        // zero offset and no maximum size.
        val entry = zoomScope.mapOf.entries.firstOrNull { it.key == pageData.uuid }
        val (appearOffset: Offset, targetSize: Size?) = if (entry != null) {
            val (initialOffset, initialSize) = entry.value
            val anchor = PointF(
                initialOffset.x + initialSize.width / 2f,
                initialOffset.y + initialSize.height / 2f,
            )
            // This distance from the container center to the thumbnail center is the image's
            // starting translation. For example, a thumbnail at (100, 300) sized 200x400 has its
            // center at (200, 500). In a 1080x1920 container that gives dx = -340 and dy = -460.
            val dx = (anchor.x - containerW / 2f)
            val dy = ((anchor.y) - containerH / 2f)
            Offset(dx, dy) to initialSize
        } else {
            Offset.Zero to null
        }

        // One zoom state is shared by the image, the close button and the helper functions, so
        // scale changes made by either close path show on the image.
        val zoomableState = rememberZoomableState(
            minScale = minScale,
            maxScale = maxScale,
        )
        // Runs from appearOffset to zero on open, and from zero back to appearOffset on close.
        val targetOffset by transition.animateOffset(label = "targetOffset") { appear ->
            if (appear) Offset.Zero else appearOffset
        }
        // Follows targetOffset with a second animation using the default spec, so the drawn
        // position trails the transition slightly.
        val finalPosition by animateOffsetAsState(
            targetValue = Offset(
                x = targetOffset.x,
                y = targetOffset.y,
            ),
            label = "",
        )

        // Keyed on Unit, so the appear sequence runs once while this view stays in composition.
        LaunchedEffect(Unit) {
            appearAnimation(
                appeared = appearedState,
                zoomableState = zoomableState,
                appearScale = appearScale,
            )
        }
        ZoomableImage(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // The offset is read inside the graphicsLayer block, so a new frame of the
                    // slide only updates the layer. It needs no recomposition or relayout.
                    this.translationX = finalPosition.x
                    this.translationY = finalPosition.y
                },
            uri = GalleroImageUri(pageData.uri),
            zoomState = zoomableState,
            minScale = minScale,
            doubleTapScale = doubleTapScale,
            maxSize = targetSize,
        )

        // The scope is passed as a lambda, so the button launches work in this composable's
        // remembered scope.
        ZoomCancelButtonLayout(
            config = config,
            scope = { scope },
            appearedState = appearedState,
            zoomState = zoomableState,
            minScale = minScale,
            onClose = {
                scope.launch {
                    // Runs in the outer scope, so the closing sequence keeps going after the click
                    // handler returns.
                    closeWithAnimation(
                        appeared = appearedState,
                        transition = transition,
                        onClose = onClose,
                        zoomableState = zoomableState,
                        minScale = minScale,
                    )
                }
            },
        )
    }
}

@Composable
fun ZoomCancelButtonLayout(
    config: ZoomOverlay,
    scope: () -> CoroutineScope,
    appearedState: MutableState<Boolean>,
    zoomState: ZoomableState,
    minScale: Float,
    onClose: () -> Unit,
) {
    // Null means no dismissal is running; any other value blocks further clicks.
    val dismissAnimationJob = remember { mutableStateOf<Job?>(null) }
    Column(modifier = Modifier.fillMaxSize()) {
        StatusBarSpacer()
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .padding(end = 12.dp),
            contentAlignment = Alignment.CenterEnd,
        ) {
            GalleroButton(
                config = config.closeButton,
                iconVector = Icons.Default.Close,
                onClick = {
                    // Ignore repeated clicks while the dismiss animation is running
                    if (dismissAnimationJob.value == null) {
                        // Holds the launched job until dismissCancelButton sets the state back to
                        // null at its end.
                        dismissAnimationJob.value =
                            scope().launch {
                                dismissCancelButton(
                                    appeared = appearedState,
                                    onClose = onClose,
                                    job = dismissAnimationJob,
                                    zoomableState = zoomState,
                                    minScale = minScale,
                                )
                            }
                    }
                },
            )
        }
    }
}

/** Scales the page to appearScale and lets the overlay's transition move it from its thumbnail. */
private suspend fun appearAnimation(appeared: MutableState<Boolean>, zoomableState: ZoomableState, appearScale: Float) {
    // The flag is set only after animateScaleTo returns, so the slide and fade start once the
    // scale step is done.
    zoomableState.animateScaleTo(appearScale)
    appeared.value = true
}

/** Zooms back out, moves the page back to its thumbnail and closes once the transition has settled. */
private suspend fun closeWithAnimation(
    appeared: MutableState<Boolean>,
    transition: Transition<Boolean>,
    onClose: () -> Unit,
    zoomableState: ZoomableState,
    minScale: Float,
) {
    // The flag is cleared first so the transition starts reversing while the scale and pan reset.
    appeared.value = false
    zoomableState.animateScaleTo(minScale)
    zoomableState.animateTranslationTo(Offset.Zero)
    // currentState stays true until the transition has settled at false. The flow therefore emits
    // false only once the state is false and no animation is running, and first then resumes.
    snapshotFlow { transition.currentState || transition.isRunning }.first { !it }
    onClose()
}

/** The close button's click: zooms back out, closes and frees the button for the next click. */
private suspend fun dismissCancelButton(
    appeared: MutableState<Boolean>,
    onClose: () -> Unit,
    job: MutableState<Job?>,
    zoomableState: ZoomableState,
    minScale: Float,
) {
    // onClose is awaited only as a call; here it launches closeWithAnimation and returns. The job
    // is therefore cleared as soon as the zoom-out ends and the close sequence has been started.
    zoomableState.animateScaleTo(minScale)
    onClose()
    job.value = null
}
