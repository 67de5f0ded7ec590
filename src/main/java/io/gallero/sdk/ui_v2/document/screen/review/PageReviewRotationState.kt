/*
 * Drives the animated quarter-turn rotation of one review page and exposes rotation and scale as
 * Compose state for drawing. Image and container sizes can arrive in either order; once both are
 * set, a fit scale for the turned image is computed. Each rotateAndAwait call builds an animator
 * set that adds 90 degrees and toggles the scale between 1 and that fit scale, then suspends until
 * the set ends or is cancelled. reset cancels any running set and restores the unrotated state.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.unit.IntSize
import io.gallero.sdk.ui_v2.document.DocConstants
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.max
import kotlin.math.min

internal class PageReviewRotationState(
    val scope: CoroutineScope,
    private val pageIndex: Int = 0
) {
    private var _imageSize: IntSize? = null
    private var containerViewSize: IntSize? = null
    /**
     * Scale used while the page is turned sideways; it stays 0 until both sizes are known.
     */
    private var alteredImageScale: Float = 0f
    private var viewRotation: Float = 0f
    /**
     * Scale the next animation ends at; each rotation toggles it between 1 and alteredImageScale.
     */
    private var viewScale: Float = 1f
    private var currentAnimationSet: AnimatorSet? = null
    private var crossfadeCompletion: CompletableDeferred<Unit>? = null
    private val _rotation: MutableFloatState = mutableFloatStateOf(0f)
    val rotation: State<Float> get() = _rotation
    private val _scale: MutableFloatState = mutableFloatStateOf(1f)
    val scale: State<Float> get() = _scale

    fun setImageSize(size: IntSize) {
        // Each side is raised to at least 1 so the image ratios below never divide by zero.
        _imageSize = IntSize(
            width = size.width.coerceAtLeast(1),
            height = size.height.coerceAtLeast(1)
        )
        containerViewSize?.let(::calculateImageRotationParams)
    }

    fun setContainerViewSize(size: IntSize) {
        containerViewSize = size
        _imageSize?.let { calculateImageRotationParams(size) }
    }

    private fun calculateImageRotationParams(containerViewSize: IntSize) {
        _imageSize?.let { imageSize ->
            val imageAlteredScale = (containerViewSize.height > containerViewSize.width).let { isViewPortrait ->
                // if container is Portrait, a portrait image would be the unaltered one
                if (isViewPortrait)
                    imageSize.width.toFloat() / imageSize.height
                // if container is Landscape, a landscape image would be the unaltered one
                else
                    imageSize.height.toFloat() / imageSize.width
            }

            val altScaleFrom = containerViewSize.width.toFloat() / containerViewSize.height
            val altScaleTo = containerViewSize.height.toFloat() / containerViewSize.width

            val altScaleRange = min(altScaleFrom, altScaleTo)..max(altScaleFrom, altScaleTo)

            alteredImageScale = imageAlteredScale.coerceIn(altScaleRange)
        }
    }

    suspend fun rotateAndAwait(pageIndex: Int = 0): Boolean {
        // Calls for another page index return false without animating.
        if (this.pageIndex == pageIndex) {
            // Every second call returns to scale 1, while rotation keeps adding 90 degrees without
            // wrapping.
            viewScale = if (viewScale == 1f) alteredImageScale else 1f
            val currentAnimation = getAnimationSet()
            crossfadeCompletion = CompletableDeferred()
            // Resumes on end or cancel, whichever comes first, and the isActive check prevents
            // resuming twice. Cancelling the calling coroutine also cancels the animation.
            suspendCancellableCoroutine<Unit> { continuation ->
                currentAnimation.addListener(object : DefaultAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                    override fun onAnimationCancel(animation: Animator) {
                        if (continuation.isActive) continuation.resume(Unit)
                    }
                })
                currentAnimation.start()
                continuation.invokeOnCancellation { currentAnimation.cancel() }
            }
            return true
        }
        return false
    }

    suspend fun awaitCrossfadeComplete() {
        // Returns at once when no deferred is pending; otherwise it suspends until reset completes
        // it.
        crossfadeCompletion?.await()
    }

    fun reset() {
        currentAnimationSet?.let {
            currentAnimationSet = null
            // Cancelling fires the cancel callback added in rotateAndAwait, so a suspended
            // rotation resumes.
            it.cancel()
        }
        viewRotation = 0f
        viewScale = 1f
        _rotation.floatValue = 0f
        _scale.floatValue = 1f
        crossfadeCompletion?.complete(Unit)
        crossfadeCompletion = null
    }

    private fun getAnimationSet(): AnimatorSet {
        return AnimatorSet().also { set ->
            set.playTogether(constructRotationAnimation(), constructScaleAnimation())
            set.addListener(object : DefaultAnimatorListener() {
                override fun onAnimationStart(animation: Animator) {
                    currentAnimationSet = set
                }

                override fun onAnimationEnd(animation: Animator) {
                    currentAnimationSet = null
                }
            })
        }
    }

    private fun constructRotationAnimation(): ValueAnimator {
        // Starts from the current value, so successive rotations climb 0, 90, 180, 270, 360 and so
        // on.
        return ValueAnimator.ofFloat(_rotation.floatValue, _rotation.floatValue + 90f).apply {
            duration = DocConstants.reviewRotationAnimationDurationMs
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animation -> _rotation.floatValue = animation.animatedValue as Float }
        }
    }

    private fun constructScaleAnimation(): ValueAnimator {
        val startScale = _scale.floatValue
        val endScale = viewScale

        return ValueAnimator.ofFloat(_scale.floatValue, viewScale).apply {
            duration = DocConstants.reviewRotationAnimationDurationMs
            // The direction is judged from start and end captured before the animator exists, e.g.
            // 0.75 to 1 anticipates, while 1 to 0.75 decelerates.
            interpolator = when {
                // scaling up uses a slight anticipation
                startScale < endScale ->
                    AnticipateInterpolator(0.15f)
                // scaling down (or keeping the scale) decelerates
                else ->
                    DecelerateInterpolator(1.1f)
            }
            addUpdateListener { animation ->
                _scale.floatValue = animation.animatedValue as Float
            }
        }
    }

    /**
     * No-op base, so each listener overrides only the callbacks it needs.
     */
    private abstract class DefaultAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }
}
