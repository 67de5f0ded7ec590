package io.gallero.sdk.ui_v2.common.animation

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.max

/**
 * An animated check mark drawn inside a filled circle with a border.
 * The mark is traced and scaled in from nothing once it is first composed.
 */

@Composable
fun AnimatedCheckMark(
    modifier: Modifier = Modifier,
    markFatness: Dp = 7.dp,
    borderFatness: Dp = 7.dp,
    color: Color = Color.Black,
    backgroundColor: Color = Color.LightGray,
    borderColor: Color = Color.LightGray,
    appearanceDurationMs: Int = 250
) {
    // In previews the target is 1 from the start, because effects do not run there and the mark
    // would otherwise stay at scale 0 and never be drawn.
    val isInspectionMode = LocalInspectionMode.current
    val markAppeared =  remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // progress animates from 0 to 1
    val progress = animateFloatAsState(
        targetValue = if (!markAppeared.value && !isInspectionMode) 0f else 1f,
        animationSpec = tween(durationMillis = appearanceDurationMs),
        label = "Checkmark"
    )
    val pathMeasure = PathMeasure()
    // The constant key makes this run once each time the mark enters composition. Flipping the
    // flag after the first frame moves the target from 0 to 1, which is what starts the animation.
    // If the flag began as true, nothing would animate.
    LaunchedEffect("") {
        markAppeared.value = true
    }
    // The canvas is inset by padding so that the circles around the mark
    // stay inside the box.
    BoxWithConstraints(modifier, Alignment.Center) {
        // The padding uses 15% of the height the parent allows plus a third of the mark width. For
        // a 100dp box with a 7dp mark, that is about 17.3dp on each side.
        val maxHeight = maxHeight
        Box(modifier = Modifier.padding(
                markFatness/3 + maxHeight * 0.15f,
        ), contentAlignment = Alignment.Center) {
            // The canvas is wider than it is tall, and the circles' radius adds the padding back
            // on. In a 100dp box the canvas is about 65.3 by 40.8dp, and the radius is 32.7 + 17.3
            // = 50dp, so the circle reaches the edge of the box.
            Canvas(modifier = Modifier
                .aspectRatio(1.6f)
                .graphicsLayer {
                    // The scale acts on the whole layer, circles included, so the badge grows
                    // while the stroke is traced.
                    scaleX = progress.value
                    scaleY = progress.value
                }) {
                val mWidth = this.size.width
                val mHeight = this.size.height

                // Draw background circle
                drawCircle(color = backgroundColor,
                    radius = with(density) { markFatness.toPx() / 3 + (maxHeight * 0.15f).toPx() } +
                            max(mWidth, mHeight) / 2,
                    center = Offset(x = mWidth / 2, y = mHeight / 2))
                // Draw surrounding circle border
                drawCircle(color = borderColor,
                    radius = max(mWidth, mHeight) / 2 +
                            with(density) { markFatness.toPx() / 3 + (maxHeight * 0.15f).toPx() },
                    center = Offset(x = mWidth / 2, y = mHeight / 2),
                    style = Stroke(
                        width = with(density) { borderFatness.toPx() },
                        cap = StrokeCap.Round)
                )

                // The points of the check mark are relative to the canvas size.
                val path = Path().apply {
                    // The first point.
                    moveTo(0f, 0f)
                    // Trace the check mark.
                    moveTo(mWidth / 16.7f, mHeight / 1.95f)
                    // Every point is a fraction of the canvas size, so the mark keeps its shape at
                    // any size. The start point is about 6% across and 51% down.
                    lineTo(mWidth / 3.74f, mHeight / 1.1179f)
                    cubicTo(mWidth / 3.581555f, mHeight / 1.0904332f,
                            mWidth / 3.3289409f, mHeight / 1.0867202f,
                            mWidth / 3.1746032f, mHeight / 1.1092213f)
                    lineTo(mWidth / 1.07066f, mHeight / 9.044f)
                }
                // The dash length follows the progress, so only that part
                // of the path is drawn.
                pathMeasure.setPath(path, false)
                // The gap is the full path length, so the dash never repeats. With a length of 200
                // at progress 0.5, only the first 100 is drawn. Both draws share this effect, so
                // the cut-out and the colored stroke always match.
                val pathLength = pathMeasure.length
                val pathEffect = PathEffect.dashPathEffect(
                    intervals = floatArrayOf(progress.value * pathLength, pathLength),
                    phase = 0f
                )
                // Draw the path first with the SrcOut blend mode,
                drawPath(
                    path = path,
                    color = Color.Black,
                    style = Stroke(
                        width = with(density) { markFatness.toPx() },
                        cap = StrokeCap.Round,
                        pathEffect = pathEffect
                    ),
                    // This cuts the shape of the mark out of what was
                    // drawn before.
                    blendMode = BlendMode.SrcOut
                )
                // Draw the path in the proper color
                drawPath(
                    path = path,
                    color = color,
                    style = Stroke(
                        width = with(density) { markFatness.toPx() },
                        cap = StrokeCap.Round,
                        pathEffect = pathEffect
                    )
                )
            }
        }
    }
}

/**
 * An animated exclamation mark drawn inside a filled circle with a border.
 * The mark is traced and scaled in from nothing once it is first composed.
 */

@Composable
fun AnimatedWarningMark(
    modifier: Modifier = Modifier,
    markFatness: Dp = 7.dp,
    borderFatness: Dp = 7.dp,
    color: Color = Color.Black,
    backgroundColor: Color = Color.LightGray,
    borderColor: Color = Color.LightGray,
    appearanceDurationMs: Int = 250
) {
    val isInspectionMode = LocalInspectionMode.current
    val markAppeared =  remember { mutableStateOf(false) }
    val density = LocalDensity.current
    // progress animates from 0 to 1
    val progress = animateFloatAsState(
        targetValue = if (!markAppeared.value && !isInspectionMode) 0f else 1f,
        animationSpec = tween(durationMillis = appearanceDurationMs),
        label = "Checkmark"
    )
    val pathMeasure = PathMeasure()
    LaunchedEffect("") {
        markAppeared.value = true
    }
    // The canvas is inset by padding so that the circles around the mark
    // stay inside the box.
    BoxWithConstraints(modifier, Alignment.Center) {
        val maxHeight = maxHeight
        Box(modifier = Modifier.padding(
                markFatness/3 + maxHeight * 0.15f,
        ), contentAlignment = Alignment.Center) {
            Canvas(modifier = Modifier
                .aspectRatio(1.0f)
                .graphicsLayer {
                    scaleX = progress.value
                    scaleY = progress.value
                }) {
                val mWidth = this.size.width
                val mHeight = this.size.height
                // This is converted once and reused for the stroke widths, the circle radius and
                // the room left for the dot.
                val markFatnessInPixels = with(density) { markFatness.toPx() }

                // Draw background circle
                drawCircle(color = backgroundColor,
                    radius = max(mWidth, mHeight) / 2 +
                            (markFatnessInPixels / 3 + with(density) { (maxHeight * 0.15f).toPx() }),
                    center = Offset(x = mWidth / 2, y = mHeight / 2))
                // Draw surrounding circle border
                drawCircle(color = borderColor,
                    radius = max(mWidth, mHeight) / 2 +
                            (markFatnessInPixels / 3 + with(density) { (maxHeight * 0.15f).toPx() }),
                    center = Offset(x = mWidth / 2, y = mHeight / 2),
                    style = Stroke(
                        width = with(density) { borderFatness.toPx() },
                        cap = StrokeCap.Round)
                )

                // The points of the exclamation mark are relative to the canvas size.
                val path = Path().apply {
                    // The first point.
                    moveTo(0f, 0f)
                    // The top of the vertical bar.
                    moveTo(mWidth / 2f, mHeight / 10f)
                    // draw the bar down, leaving room for the dot
                    lineTo(mWidth / 2f, mHeight - markFatnessInPixels*2)
                    // The dot: a line 1 pixel long, which the round cap
                    // of the fat stroke turns into a dot.
                    moveTo(mWidth / 2f, mHeight)
                    // The dot sits at the canvas bottom and its cap runs past it. The bar ends two
                    // mark widths above the bottom. At 7px, the bar's cap reaches h-10.5 and the
                    // dot starts at h-3.5, leaving a 7px gap.
                    lineTo(mWidth / 2f, mHeight+1)
                }
                // The dash length follows the progress, so only that part
                // of the path is drawn.
                pathMeasure.setPath(path, false)
                val pathLength = pathMeasure.length
                // The warning mark uses the same trace-in scheme as the check mark.
                val pathEffect = PathEffect.dashPathEffect(
                    intervals = floatArrayOf(progress.value * pathLength, pathLength),
                    phase = 0f
                )
                // Draw the path first with the SrcOut blend mode,
                drawPath(
                    path = path,
                    color = Color.Black,
                    style = Stroke(
                        width = markFatnessInPixels,
                        cap = StrokeCap.Round,
                        pathEffect = pathEffect
                    ),
                    // This cuts the shape of the mark out of what was
                    // drawn before.
                    blendMode = BlendMode.SrcOut
                )
                // Draw the path in the proper color
                drawPath(
                    path = path,
                    color = color,
                    style = Stroke(
                        width = markFatnessInPixels,
                        cap = StrokeCap.Round,
                        pathEffect = pathEffect
                    )
                )
            }
        }
    }
}

/**
 * In inspection mode the previews show the finished mark at full scale. The red backdrop shows
 * what lies outside the circle.
 */
@Preview
@Composable
private fun AnimatedCheckMarkPreview() {
    Box(
        modifier = Modifier.background(Color.Red),
        contentAlignment = Alignment.TopStart
    ) {
        AnimatedCheckMark(
            modifier = Modifier.size(100.dp)
        )
    }
}

@Preview
@Composable
private fun AnimatedWarningMarkPreview() {
    Box(
        modifier = Modifier.background(Color.Red),
        contentAlignment = Alignment.TopStart
    ) {
        AnimatedWarningMark(
            modifier = Modifier.size(100.dp)
        )
    }
}
