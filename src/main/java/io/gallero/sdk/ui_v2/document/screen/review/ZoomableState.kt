/*
 * Keeps the zoom and pan of zoomable content in three Animatables that gestures snap and other
 * calls animate. Drags snap the translation, positions from addPosition give the velocity that
 * dragEnd flings with, and fitTranslation sets the pan bounds that then clamp the translation. A
 * list saver of five floats lets the state survive recreation.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Composable
fun rememberZoomableState(
    minScale: Float = 1f,
    maxScale: Float = Float.MAX_VALUE,
    initialTranslateX: Float = 0f,
    initialTranslateY: Float = 0f,
): ZoomableState {
    val init = remember(minScale, maxScale, initialTranslateX, initialTranslateY) {
        {
            ZoomableState(
                minScale,
                maxScale,
                initialTranslateX,
                initialTranslateY
            )
        }
    }
    // Restoring comes first, and init only builds a fresh state, starting at minScale, when
    // nothing was saved.
    return rememberSaveable(saver = ZoomableState.saver, init = init)
}

/**
 * Scale and translation (in pixels) of the content of a ZoomableLayout. The scale stays within
 * minScale..maxScale, the translation within the bounds fitContent sets.
 */
@Stable
class ZoomableState(
    private val minScale: Float = 1f,
    private val maxScale: Float = Float.MAX_VALUE,
    initialTranslateX: Float = 0f,
    initialTranslateY: Float = 0f,
    initialScale: Float = minScale,
) {
    /**
     * These bounds make every later snap or animation of the scale stay within minScale..maxScale.
     */
    private val _scale = Animatable(initialScale.coerceIn(minScale, maxScale)).apply { updateBounds(minScale, maxScale) }
    private val _translateX = Animatable(initialTranslateX)
    private val _translateY = Animatable(initialTranslateY)
    private val velocityTracker = VelocityTracker()

    val scale: Float get() = _scale.value
    val translateX: Float get() = _translateX.value
    val translateY: Float get() = _translateY.value

    /**
     * The change multiplies rather than adds: at scale 2, a pinch factor of 1.5 gives 3, which is
     * then clamped to maxScale.
     */
    suspend fun onZoomChange(zoomChange: Float) = _scale.snapTo(scale * zoomChange)

    suspend fun drag(dragDistance: Offset) = coroutineScope {
        launch { _translateX.snapTo(translateX + dragDistance.x) }
        launch { _translateY.snapTo(translateY + dragDistance.y) }
    }

    /**
     * Positions must be added during the drag, or dragEnd flings with zero velocity.
     */
    fun addPosition(timeMillis: Long, position: Offset) = velocityTracker.addPosition(timeMillis, position)

    /** Lets the content glide on with the velocity of the drag that ended. */
    suspend fun dragEnd() = coroutineScope {
        val velocity = velocityTracker.calculateVelocity()
        // The tracker is reset straight after reading, so the next drag's velocity is not mixed
        // with this one.
        velocityTracker.resetTracking()
        // Each axis decays from its own velocity in pixels per second and stops early at any bound
        // set by fitTranslation.
        launch { _translateX.animateDecay(velocity.x, exponentialDecay()) }
        launch { _translateY.animateDecay(velocity.y, exponentialDecay()) }
    }

    suspend fun animateScaleTo(scale: Float) = _scale.animateTo(scale)

    suspend fun animateTranslationTo(translation: Offset) = coroutineScope {
        launch { _translateX.animateTo(translation.x) }
        launch { _translateY.animateTo(translation.y) }
    }

    /** Bounds the translation to ±maxX, ±maxY and moves the content back inside them. */
    internal suspend fun fitTranslation(maxX: Float, maxY: Float) {
        _translateX.updateBounds(-maxX, maxX)
        _translateY.updateBounds(-maxY, maxY)
        animateTranslationTo(Offset(translateX.coerceIn(-maxX, maxX), translateY.coerceIn(-maxY, maxY)))
    }

    companion object {
        /**
         * Restore reads the indices in the same order that save writes them, and the translation
         * bounds are not saved.
         */
        val saver = listSaver<ZoomableState, Float>(
            save = { listOf(it.minScale, it.maxScale, it.translateX, it.translateY, it.scale) },
            restore = { ZoomableState(it[0], it[1], it[2], it[3], it[4]) },
        )
    }
}
