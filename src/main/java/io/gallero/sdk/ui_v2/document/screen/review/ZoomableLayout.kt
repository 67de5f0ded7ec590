/*
 * Centres a child in a box, scales and shifts it through a graphics layer driven by ZoomableState,
 * and feeds pinch, drag and double-tap gestures into that state. A custom transform detector
 * reports per-event zoom and pan once motion passes the touch slop. Each report launches a
 * coroutine that drags and zooms the state and records the first pointer's time and position.
 * Measuring the child stores its size, which, together with the state's scale, restarts an effect
 * that passes translation bounds to fitTranslation.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged
import androidx.compose.ui.layout.layout
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlin.math.abs

@Composable
fun ZoomableLayout(
    state: ZoomableState,
    modifier: Modifier = Modifier,
    zoomEnabled: Boolean = true,
    doubleTapScale: (() -> Float)? = null,
    doubleTapTransition: (() -> Offset)? = null,
    onBeforeDoubleTapScale: (() -> Unit)? = null,
    onFinishDoubleTapScale: (() -> Unit)? = null,
    content: @Composable BoxScope.() -> Unit
) {
    val coroutineScope = rememberCoroutineScope()
    BoxWithConstraints(modifier) {
        // Size is kept in Compose state so that writes made during measurement restart the
        // LaunchedEffect below; before the first measure both are 0.
        var childHeight by remember { mutableIntStateOf(0) }
        var childWidth by remember { mutableIntStateOf(0) }

        // Keyed on size and scale, so every zoom step or remeasure cancels any running fit and
        // starts a new one.
        LaunchedEffect(childHeight, childWidth, state.scale) {
            fitContent(state, this@BoxWithConstraints, childWidth, childHeight)
        }

        // Without a scale callback, or with zoom off, this is a plain Modifier and double taps are
        // not detected.
        val doubleTapDetector = if (doubleTapScale != null && zoomEnabled) {
            Modifier.pointerInput("doubleTap") {
                detectTapGestures(
                    onDoubleTap = {
                        coroutineScope.launch {
                            onBeforeDoubleTapScale?.invoke()
                            // Translation and scale animate concurrently, and awaitAll makes the
                            // finish callback wait for the slower one; a null transition callback
                            // yields null at once.
                            listOf(
                                async { doubleTapTransition?.let { state.animateTranslationTo(it()) } },
                                async { state.animateScaleTo(doubleTapScale()) }
                            ).awaitAll()

                            onFinishDoubleTapScale?.invoke()
                        }
                    }
                )
            }
        } else Modifier

        Modifier
            .pointerInput("dragAndZoom") {
                detectTransformations(onTransform = { touches, zoom, pan ->
                    if (zoomEnabled) {
                        // Each transform event launches its own coroutine, so drag, zoom and
                        // position recording run per event rather than inside the pointer loop.
                        coroutineScope.launch {
                            state.drag(pan)
                            state.onZoomChange(zoom)
                            touches.firstOrNull()?.let {
                                state.addPosition(it.uptimeMillis, it.position)
                            }
                        }
                    }
                }, onDragCancel = {
                    if (zoomEnabled) {
                        // Reached both when another handler consumed a change mid-gesture and when
                        // all pointers lift after the slop was passed.
                        coroutineScope.launch {
                            state.dragEnd()
                        }
                    }
                })
            }
            .then(doubleTapDetector)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)
                childHeight = placeable.height
                childWidth = placeable.width

                // The layout takes the full maximum size and centres the child, e.g. a max width
                // of 1000 and a child width of 600 give x = 200.
                layout(constraints.maxWidth, constraints.maxHeight) {
                    placeable.placeRelative(
                        x = (constraints.maxWidth - placeable.width) / 2,
                        y = (constraints.maxHeight - placeable.height) / 2
                    )
                }
            }
            .graphicsLayer {
                // The layer applies after layout, so zooming and panning never remeasure; scaling
                // uses the layer's default transform origin.
                scaleX = state.scale
                scaleY = state.scale
                translationX = state.translateX
                translationY = state.translateY
            }.run {
                Box(
                    modifier = this,
                    content = content
                )
            }
    }
}

/**
 * Keeps the scaled content covering the container where it is larger than it, and centred where
 * it is smaller.
 */
private suspend fun fitContent(state: ZoomableState, scope: BoxWithConstraintsScope, childWidth: Int, childHeight: Int) =
    state.fitTranslation(
        maxX = ((childWidth * state.scale - scope.constraints.maxWidth) / 2).coerceAtLeast(0f),
        maxY = ((childHeight * state.scale - scope.constraints.maxHeight) / 2).coerceAtLeast(0f),
    )

/**
 * Transform gesture detection that also hands the raw pointer changes to [onTransform].
 */
private suspend fun PointerInputScope.detectTransformations(
    onTransform: (touches: List<PointerInputChange>, zoom: Float, pan: Offset) -> Unit,
    onDragStart: (firstTouch: Offset) -> Unit = {},
    onDragCancel: () -> Unit = {}

): Unit = awaitEachGesture {
    // Each gesture restarts detectZoom with zoom 1 and zero pan.
    detectZoom(onTransform, onDragStart, onDragCancel)
}

private suspend fun AwaitPointerEventScope.detectZoom(
    onTransform: (touches: List<PointerInputChange>, zoom: Float, pan: Offset) -> Unit,
    onDragStart: (firstTouch: Offset) -> Unit = {},
    onDragCancel: () -> Unit = {}
) {
    var zoom = 1f
    var pan = Offset.Zero
    var pastTouchSlop = false
    val touchSlop = viewConfiguration.touchSlop

    // Unconsumed downs are not required, so a gesture starts even if a child consumed the first
    // touch.
    awaitFirstDown(requireUnconsumed = false)
    do {
        val event = awaitPointerEvent()
        // Any consumed change ends this gesture and reports a cancel.
        val canceled = event.changes.any { it.isConsumed }
        if (canceled) {
            onDragCancel()
            return
        }

        val zoomChange = event.calculateZoom()
        val panChange = event.calculatePan()

        if (!pastTouchSlop) {
            zoom *= zoomChange
            pan += panChange

            val centroidSize = event.calculateCentroidSize(useCurrent = false)
            // Zoom counts as distance scaled by the finger spread, e.g. an accumulated zoom of 1.1
            // with a centroid size of 100 px gives 10 px of motion.
            val zoomMotion = abs(1 - zoom) * centroidSize
            val panMotion = pan.getDistance()

            if (zoomMotion > touchSlop ||
                panMotion > touchSlop
            ) {
                pastTouchSlop = true
                // Receives the pan accumulated before the slop was passed, not a touch position.
                onDragStart(pan)
            }
        }

        if (pastTouchSlop) {
            // Events with no zoom and no pan are not reported.
            if (zoomChange != 1f ||
                panChange != Offset.Zero
            ) {
                onTransform(event.changes, zoomChange, panChange)
            }
            // Moved changes are consumed so that other detectors, such as the tap detector, see
            // them as consumed.
            event.changes.forEach {
                if (it.positionChanged()) {
                    it.consume()
                }
            }
        }

    } while (event.changes.any { it.pressed })

    // When the pointers lift before the slop was passed, no end callback runs.
    if (pastTouchSlop) {
        onDragCancel()
    }
}
