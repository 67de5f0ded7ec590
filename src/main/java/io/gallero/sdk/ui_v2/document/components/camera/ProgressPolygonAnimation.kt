/*
 * Draws a stroke along the detected document polygon whose drawn length follows an auto-snap
 * countdown, and reports when new detections should be ignored. Two Android value animators, built
 * in Init, write the shared fields autoSnappingProgress and pathProgress, and DrawTop reads them
 * on each draw to size a dash along the path. The controller's state listener starts the countdown
 * animator for the announced number of milliseconds. When that animator ends, the finalization
 * animator carries progress from 950 to 1000. Cancel and finish callbacks reset both animators,
 * and turning off autoSnapProgressEnabled stops them.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator
import android.util.Log
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.core.animation.doOnEnd
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import kotlinx.coroutines.launch

/**
 * Draws the auto-snapping progress along the polygon and drives its animations
 * from the state of the document auto-snapping controller.
 */
class ProgressPolygonAnimation(
    private val getPolygonStyle: (PolygonStyle) -> PolygonStyle = { it },
    private val autoSnapProgressEnabled: State<Boolean>,
    private val animationProgressMaxValue: Int = 950,
    private val animationFinalizationProgressMaxValue: Int = 1000,
    private val animationProgressSteps: Float = animationFinalizationProgressMaxValue.toFloat(),
    private val animationFinalizationProgressDurationMs: Int = 2000,
) : AutoSnapPolygonExtension, PolygonOverlayExtension {

    // Set to true while finalization runs and while progress display is off; callers read it
    // through ignoreNewDetections().
    private var ignoreNewDetections = false

    // Fraction of the polygon perimeter to stroke; for example, progress 475 with 1000 steps gives
    // 0.475.
    internal var pathProgress = 0F
    internal var polygonStyle = defaultPolyStyle

    // Raw animator value, from 0 to 1000 by default; DrawTop adds the path only while this is
    // above 0.
    internal var autoSnappingProgress = 0
    private var autoSnappingBackgroundAlpha = 0

    // Reused on every draw and cleared first, so no segment carries over between frames.
    private val autoSnappingProgressPath = Path()

    override fun ignoreNewDetections() = ignoreNewDetections

    // Until this runs, drawing uses defaultPolyStyle unchanged; the default getPolygonStyle
    // returns it as is.
    override fun initAppearance() {
        polygonStyle = getPolygonStyle(defaultPolyStyle)
    }

    @Composable
    override fun Init() {
        /* Polygon animation transition */
        val autoSnappingFinalizeState = remember(this) {
            // Starts at the countdown's end value, so the stroke continues smoothly from 0.95 to
            // the full perimeter over 2000 ms by default.
            ValueAnimator.ofInt(animationProgressMaxValue, animationFinalizationProgressMaxValue).apply {
                interpolator = DecelerateInterpolator()
                duration =
                    animationFinalizationProgressDurationMs.toLong()
                addUpdateListener { animation ->
                    if (autoSnapProgressEnabled.value) {
                        autoSnappingProgress = animation.animatedValue as Int
                        pathProgress = autoSnappingProgress / animationProgressSteps
                        autoSnappingBackgroundAlpha =
                            (autoSnappingProgress - animationProgressMaxValue) / (animationFinalizationProgressMaxValue - animationProgressMaxValue)
                    }
                }
                doOnEnd {
                    // The reset happens only if progress went past the countdown value, so an
                    // animator stopped at or below 950 leaves the fields as they are.
                    if (autoSnappingProgress > animationProgressMaxValue) {
                        ignoreNewDetections = false
                        autoSnappingProgress = 0
                    }
                }
            }
        }

        val autoSnappingState = remember {
            // Has no fixed duration; onAutoSnappingIn sets it, so progress reaches 950 exactly
            // when the snap is due (ms = 1500 gives 0 to 950 over 1.5 s).
            ValueAnimator.ofInt(animationProgressMaxValue).apply {
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { animation ->
                    if (autoSnapProgressEnabled.value) {
                        autoSnappingProgress = animation.animatedValue as Int
                        pathProgress = autoSnappingProgress / animationProgressSteps
                    }
                }
                doOnEnd {
                    // Chains into finalization and blocks new detections, unless finalization is
                    // already running or progress display was turned off meanwhile.
                    if (!autoSnappingFinalizeState.isRunning && autoSnapProgressEnabled.value) {
                        ignoreNewDetections = true
                        autoSnappingFinalizeState.start()
                    }
                }
            }
        }

        fun cancelPolygonAnimations() {
            ignoreNewDetections = false
            autoSnappingState.cancel()
            autoSnappingFinalizeState.cancel()
            autoSnappingProgress = 0
        }

        // Each controller callback is relaunched in the composition's scope, so the animators are
        // started and cancelled there rather than on the controller's calling thread.
        val scope = rememberCoroutineScope()
        val controller = LocalDocumentAutoSnappingControllerProvider.current
        // Without a provided controller, no listener is set and neither animator ever starts. Each
        // recomposition replaces the listener.
        controller?.apply {
            stateListener = object : IAutoSnappingController.AutoSnappingStateListener {
                override fun onAutoSnappingCanceled() {
                    scope.launch { cancelPolygonAnimations() }
                }

                override fun onAutoSnappingIn(ms: Long) {
                    scope.launch {
                        // A new countdown is ignored while either animator is active, so repeated
                        // announcements do not restart the stroke.
                        if (!autoSnappingState.isRunning && !autoSnappingFinalizeState.isRunning && autoSnapProgressEnabled.value) {
                            autoSnappingState.duration = ms
                            autoSnappingState.start()
                        }
                    }
                }

                override fun onAutoSnappingFinished() {
                    scope.launch {
                        Log.d("AutoSnapping", "onAutoSnappingFinished")
                        cancelPolygonAnimations()
                    }
                }
            }
        }

        // Keyed on the State value, so each change of value relaunches this effect.
        LaunchedEffect(autoSnapProgressEnabled.value) {
            // Only the off transition acts here: it stops both animators and blocks detections.
            // Turning progress back on does nothing in this effect.
            if (autoSnapProgressEnabled.value.not()) {
                autoSnappingState.cancel()
                autoSnappingFinalizeState.cancel()
                ignoreNewDetections = true
            }
        }
    }

    override fun DrawScope.DrawTop(
        path: Path,
        width: Int,
        height: Int,
    ) {
        // The polygon stroke is drawn only when the style asks for it.
        if (polygonStyle.drawPolygon) {
            // Make progress line drawing/removing smooth by continuously changing a [pathEffect] progress property
            autoSnappingProgressPath.reset()
            // Getting polygon's path length
            val pm = PathMeasure()
            pm.setPath(path, false)
            // The perimeter length scales the dash, so the stroke covers pathProgress of the
            // polygon regardless of its size.
            val pathLength = pm.length

            // Add path only while there is progress
            if (autoSnappingProgress > 0) {
                // When progress is 0, the path stays empty and nothing is stroked.
                autoSnappingProgressPath.addPath(path)
                autoSnappingProgressPath.relativeLineTo(0F, 0F)
            }
            // The dash is on for pathProgress × length and then off for a full length, so one
            // partial stroke shows. For example, length 1200 at 0.5 draws 600 px, with the dash
            // phase set to cornerRadius.
            drawPath(
                path = autoSnappingProgressPath,
                color = polygonStyle.strokeColor,
                style = Stroke(
                    polygonStyle.strokeWidth,
                    pathEffect = PathEffect.chainPathEffect(
                        PathEffect.dashPathEffect(
                            floatArrayOf(
                                /*on*/pathProgress * pathLength,
                                /*off*/pathLength
                            ),
                            polygonStyle.cornerRadius
                        ),
                        PathEffect.cornerPathEffect(polygonStyle.cornerRadius)
                    )
                )
            )
        }
    }

}
