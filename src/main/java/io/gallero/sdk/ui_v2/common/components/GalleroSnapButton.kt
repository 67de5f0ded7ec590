/*
 * Draws a circular tap button in Compose: an outer ring or arc that keeps rotating, plus a filled
 * inner disc when autoCapture is off. One infinite transition drives two values: one sets the
 * arc's start angle, and the other sets its sweep when animateProgress is set. A pressed flag
 * scales the whole button up while a finger is down. Input handling depends on TalkBack: with it
 * on, a standard clickable modifier is used; otherwise raw MotionEvents set the pressed flag and
 * call onClick on release.
 */
package io.gallero.sdk.ui_v2.common.components

import android.view.MotionEvent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.utils.rememberTalkBackState

/**
 * Default Gallero Snap Button.
 *
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun GalleroSnapButton(
  modifier: Modifier,
  clickable: Boolean,
  autoCapture: Boolean,
  animateProgress: Boolean = false,
  innerColor: Color = MaterialTheme.colors.onPrimary.alphaDimIf(!clickable),
  outerColor: Color = MaterialTheme.colors.onPrimary.alphaDimIf(!clickable),
  bigArcSpeed: Int = 3000,
  progressSpeed: Int = 1000,
  lineWidth: Dp = 2.dp,
  emptyLineWidth: Dp = 4.dp,
  arcSweepAngle: Float = 300f,
  bigArcInitialAngle: Float = 45f,
  snapButtonPressedSize: Float = 1.09f,
  snapButtonDefaultSize: Float = 1.0f,
  contentDescription: String? = null,
  onClick: () -> Unit,
) {

  val infiniteTransition = rememberInfiniteTransition("snap_button_animation")

  // Runs linearly from 0 to 1 every bigArcSpeed ms and then restarts, so the arc's start angle
  // makes one full turn per cycle (3000 ms by default).
  val baseRotationProgress = infiniteTransition.animateFloat(
    initialValue = 0f,
    targetValue = 1f,
    animationSpec = infiniteRepeatable(
      animation = tween(
        durationMillis = bigArcSpeed,
        easing = LinearEasing
      ),
    ),
    label = ""
  )

  // Runs from 0 to 2 every progressSpeed ms; the first half grows the arc and the second half
  // shrinks it (see the sweep calculation below).
  val progress = infiniteTransition.animateFloat(
    initialValue = 0f,
    targetValue = 2f,
    animationSpec = infiniteRepeatable(
      animation = tween(
        durationMillis = progressSpeed,
        easing = FastOutSlowInEasing
      ),
    ),
    label = ""
  )

  val isTalkBackActive = rememberTalkBackState()

  // Only the raw-touch path sets this flag, so the button never scales while TalkBack is active.
  var buttonSelected by remember {
    mutableStateOf(false)
  }

  // With the defaults this animates between 1.0 and 1.09, so a press enlarges the button by 9%.
  val snapButtonScale by animateFloatAsState(
    targetValue = if (buttonSelected) snapButtonPressedSize else snapButtonDefaultSize,
    label = "",
  )

  val density = LocalDensity.current

  Box(
    modifier = modifier
      .semantics(mergeDescendants = true, {
        testTag = "SNAP_BUTTON"
        this.contentDescription = contentDescription ?: ""
        role = Role.Button
        testTagsAsResourceId = true
      })
      .scale(snapButtonScale)
      .composed {
        // TalkBack delivers activation as a click rather than raw touches, so this path uses
        // clickable, with the clickable flag enabling or disabling it.
        if (isTalkBackActive) {
          this.clickable(clickable, role = Role.Button, onClick = onClick)
        } else {
          this
            .pointerInteropFilter(
              onTouchEvent = remember(clickable, onClick) {
                { event ->
                  if (clickable) {
                    when (event.action) {
                      MotionEvent.ACTION_DOWN -> buttonSelected = true
                      // onClick runs on any ACTION_UP that no cancel preceded, even if the finger
                      // has moved off the button.
                      MotionEvent.ACTION_UP -> {
                        onClick()
                        buttonSelected = false
                      }

                      MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE -> buttonSelected =
                        false
                    }
                  }
                  // Returning true claims the whole gesture, so the later UP and CANCEL events
                  // reach this handler.
                  true
                }
              }
            )
        }
      },
    contentAlignment = Alignment.TopStart,
  ) {

    val lineWidthPx = with(density) { lineWidth.toPx() }
    val emptyLineWidthPx = with(density) { emptyLineWidth.toPx() }

    // The animated State objects are keys rather than their values, so the lambda is not rebuilt
    // every frame and reads the current value when drawing.
    Canvas(Modifier.fillMaxSize(), onDraw = remember(
      lineWidthPx,
      emptyLineWidthPx,
      outerColor,
      innerColor,
      bigArcInitialAngle,
      baseRotationProgress,
      progress,
      animateProgress,
      autoCapture,
      arcSweepAngle,
    ) {
      {
        // Uses the shorter side so both circles fit inside non-square bounds.
        val width = this.size.minDimension

        // For example, a 60 px canvas with a 2 px line gives an arc radius of 28, and with a 4 px
        // gap a disc radius of 24.
        val bigCircleRadius = (width / 2) - lineWidthPx
        val smallCircleRadius = (width / 2) - (lineWidthPx + emptyLineWidthPx)
        // This is the arc's square bounding box, which topLeft below centres in the canvas.
        val canvasSize = Size(bigCircleRadius * 2, bigCircleRadius * 2)
        /** Draw partial arc circle. */
        drawArc(
          color = outerColor,
          startAngle = bigArcInitialAngle + 360f * baseRotationProgress.value,
          sweepAngle = if (animateProgress) {
            // Trace: at progress 0.5 the sweep is 180, and at 1.0 it is 360. Past 1 the else
            // branch gives about -360 just after 1, -180 at 1.5 and 0 at 2, so the arc shrinks
            // back to nothing in the negative direction.
            if (progress.value <= 1f) {
              360f * progress.value
            } else {
              -360f * (1 - progress.value) - 360f
            }
          } else {
            // Without animation, auto-capture shows an arc with a gap (300° by default), and
            // manual mode shows a full ring.
            if (autoCapture) arcSweepAngle else 360f
          },
          useCenter = false,
          topLeft = Offset(
            (this.size.width - canvasSize.width) / 2f,
            (this.size.height - canvasSize.height) / 2f
          ),
          size = canvasSize,
          style = Stroke(lineWidthPx),
        )
        // The inner disc is drawn only in manual mode; auto-capture shows the ring alone.
        if (autoCapture.not()) {
          /** Draw center small circle. (Button) */
          drawCircle(
            color = innerColor,
            radius = smallCircleRadius,
            style = Fill
          )
        }
      }
    })
  }
}

@Composable
@Preview
fun SnapButtonPreview() {
  GalleroSnapButton(
    modifier = Modifier.size(60.dp),
    clickable = true,
    autoCapture = false,
    animateProgress = false,
    innerColor = Color.Red,
    outerColor = Color.Blue,
    onClick = remember { {} },
  )
}

@Composable
@Preview
fun SnapButtonAutoSnapPreview() {
  // Previews the auto-capture look with the sweep animation running.
  GalleroSnapButton(
    modifier = Modifier.size(60.dp),
    clickable = true,
    autoCapture = true,
    animateProgress = true,
    innerColor = Color.Red,
    outerColor = Color.Blue,
    onClick = remember { {} },
  )
}
