/*
 * Draws outlines over detected words on top of a camera preview. Each list of word boxes is mapped
 * to normalized corner points using the geometry of the latest camera frame, then converted to
 * view points through a PolygonViewHelper. A repeating animator rebuilds a Path from those points
 * on every tick and stores it in Compose state, which makes the Canvas redraw. The two flows are
 * linked only through local geometry variables: the frame collector writes them and the word box
 * collector reads them, so no boxes are mapped until a frame with a non-zero size has arrived.
 */
package io.gallero.sdk.ui_v2.vin.components

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.textpattern.WordBox
import io.gallero.sdk.ui_v2.common.components.PolygonElement
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext

/**
 * [GalleroVinWordboxOverlay] composable function draws an overlay with predicted word boxes.
 * It takes [wordBoxesFlow], [frameFlow] and [drawPolygon] as mandatory and optional parameters respectfully.
 */
@Composable
fun GalleroVinWordboxOverlay(
    wordBoxesFlow: Flow<List<WordBox>>,
    frameFlow: Flow<FrameHandler.Frame>,
    drawPolygon: Boolean = true,
    getPolygonStyle: (defaultPolygonStyle: PolygonStyle) -> PolygonStyle = { it }
) {
    val defaultPolygonStyle = remember { defaultPolyStyle }
    val polygonState = remember { PolygonElement(defaultPolygonStyle) }
    val path = remember { mutableStateOf(Path()) }
    val polygonHelper = remember { PolygonViewHelper() }

    val view = LocalView.current

    // The animator is used only as a ticker. It repeats its one-second cycle forever, and on every
    // update it rebuilds the path from the current polygon points, so point changes show up on the
    // next animation frame.
    val frameAnimator = remember {
        ObjectAnimator
            .ofInt(view.display.refreshRate.toInt())
            .apply {
                duration = 1000
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener { path.value = updatePath(polygonState.points) }
            }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The helper is given the full pixel size of the overlay on every composition, so the
        // conversions in animateToPolygon use the current layout size.
        polygonHelper.setLayout(
            0,
            0,
            LocalDensity.current.run { maxWidth.toPx() }.toInt(),
            LocalDensity.current.run { maxHeight.toPx() }.toInt()
        )

        // These hold the geometry of the latest frame. The frame collector below writes them and
        // the word box collector reads them.
        var orientation = remember { 0 }
        var finderRect = remember { Rect.Zero }
        var frameWidth = remember { 0 }
        var frameHeight = remember { 0 }
        var analyzerFrameMirrored = remember { false }
        var cameraModule = remember { CameraModule.BACK }

        LaunchedEffect(true) { frameAnimator.start() }

        DisposableEffect(true) {
            onDispose {
                frameAnimator.cancel()
            }
        }

        // Both collectors use constant keys, so each one is started once and runs for as long as
        // the overlay stays in the composition.
        LaunchedEffect(key1 = "Frame Processing") {
            frameFlow
                .onEach { frame ->
                    frameWidth = frame.width
                    frameHeight = frame.height
                    orientation = frame.frameOrientation
                    // When the frame has no finder rectangle, the offset is zero and the word box
                    // coordinates are used as they are.
                    finderRect =
                        Rect(
                            frame.finderRect?.left?.toFloat() ?: 0.0f,
                            frame.finderRect?.top?.toFloat() ?: 0.0f,
                            frame.finderRect?.right?.toFloat() ?: 0.0f,
                            frame.finderRect?.bottom?.toFloat() ?: 0.0f
                        )
                    cameraModule = frame.cameraModule
                    analyzerFrameMirrored = frame.analyzerFrameMirrored
                }.launchIn(this)
        }

        LaunchedEffect(key1 = "Processing") {
            wordBoxesFlow.onEach { wordBoxes ->
                withContext(Dispatchers.Default) {
                    // Word boxes that arrive before any frame with a non-zero size are dropped,
                    // because no frame size is known to scale them against.
                    if (frameWidth != 0 && frameHeight != 0) {
                        polygonState.polygons =
                            wordBoxes.map { wordBox ->
                                mapWordBoxRectToPointsArray(
                                    wordBox,
                                    frameHeight,
                                    frameWidth,
                                    orientation,
                                    finderRect,
                                    cameraModule,
                                    analyzerFrameMirrored
                                )
                            }

                        // delete polygon
                        if (polygonState.polygons.isEmpty()) {
                            // An empty detection hides the outline and clears the points, so the
                            // next tick draws nothing.
                            polygonState.shouldDrawPolygon = false
                            polygonState.resetPoints()

                            // draw polygon
                        } else {
                            // The style callback runs on the default dispatcher while the point
                            // conversion runs on the main thread. Both must finish before the next
                            // word box list is handled.
                            awaitAll(
                                async(Dispatchers.Default) {
                                    polygonState.polygonStyle =
                                        getPolygonStyle(defaultPolygonStyle)
                                },
                                async(Dispatchers.Main) {
                                    animateToPolygon(polygonState, polygonHelper)
                                }
                            )
                        }
                    }
                }
            }.launchIn(this)
        }

        val polygonPaint =
            remember {
                Paint().apply {
                    isAntiAlias = true
                }
            }

        Canvas(modifier = Modifier.fillMaxSize()) {
            // The path state is read before the early return. Reading it here ties redraws to the
            // animator's updates.
            val currentPath = path.value

            if (!drawPolygon) {
                return@Canvas
            }

            // Drawing needs the element's flag, set by animateToPolygon, and the style's own flag.
            // The fill is painted first and the stroke goes on top of it, and both use the same
            // corner effect.
            if (polygonState.shouldDrawPolygon && polygonState.polygonStyle.drawPolygon) {
                val fillColor = (polygonState.polygonStyle.fillColor).toArgb()
                val pathEffect = PathEffect.cornerPathEffect(polygonState.polygonStyle.cornerRadius)
                if (polygonState.polygonStyle.useFill) {
                    val canvas = drawContext.canvas
                    polygonPaint.apply {
                        this.style = PaintingStyle.Fill
                        this.color = polygonState.polygonStyle.fillColor
                        this.color = Color(fillColor)
                        this.pathEffect = pathEffect
                    }
                    canvas.drawPath(currentPath, polygonPaint)
                }
                drawPath(
                    path = currentPath,
                    color = polygonState.polygonStyle.strokeColor,
                    style =
                        Stroke(
                            width = polygonState.polygonStyle.strokeWidth,
                            pathEffect = pathEffect
                        )
                )
            }
        }
    }
}

/**
 * Each FloatArray holds x,y pairs in order. The first pair starts a subpath, each later pair adds
 * a line, and the subpath is closed, so one closed shape is drawn per array. The arrays are
 * expected to have an even length. A null list gives an empty path.
 */
private fun updatePath(points: List<FloatArray>?): Path {
    val path = Path()
    path.reset()
    points?.forEach {
        path.moveTo(it[0], it[1])
        var index = 2
        while (index < it.size) {
            path.lineTo(it[index], it[index + 1])
            index += 2
        }
        path.close()
    }
    return path
}

/**
 * Default look: a white 2-pixel stroke with sharp corners over a white fill at the alpha set
 * below.
 */
val defaultPolyStyle = PolygonStyle(
    useFill = true,
    drawPolygon = true,
    cornerRadius = 0f,
    strokeWidth = 2f,
    strokeColor = Color.White,
    fillColor = Color.White.copy(alpha = defaultFillPaintAlpha),
    shouldDrawShadows = true,
)

private const val defaultFillPaintAlpha = 0.5f

/**
 * Maps the four corners of a word box to normalized points. The frame rectangle is rotated about
 * the origin by the frame orientation, and only its size is used: a 1280x720 frame at 90 degrees
 * gives width 720 and height 1280. Each corner is shifted by the finder rectangle's top-left
 * corner and then normalized against that rotated size.
 */
internal fun mapWordBoxRectToPointsArray(
    wordBox: WordBox,
    frameHeight: Int,
    frameWidth: Int,
    orientation: Int,
    finderRect: Rect,
    cameraModule: CameraModule,
    analyzerFrameMirrored: Boolean
) = toPointsList(wordBox.boundingRect).map { point ->
    val f = Rect(0F, 0F, frameWidth.toFloat(), frameHeight.toFloat())
    val newFrame = Rect.Zero.toAndroidRectF()

    with(Matrix()) {
        setRotate(orientation.toFloat(), 0f, 0f)
        mapRect(newFrame, f.toAndroidRectF())
    }

    val offsetX = finderRect.left
    val offsetY = finderRect.top
    val backCamera =
        PointF(
            PolygonHelper.imageToNormalizedCoordinates(
                point.x + offsetX,
                newFrame.width()
            ),
            PolygonHelper.imageToNormalizedCoordinates(
                point.y + offsetY,
                newFrame.height()
            )
        )

    // A front camera frame that the analyzer has not mirrored is flipped horizontally around 0.5,
    // so x becomes 1 - x. For example, 0.2 becomes 0.8 while y stays the same.
    if (cameraModule == CameraModule.FRONT && !analyzerFrameMirrored) {
        val m = Matrix()
        m.setScale(-1f, 1f, 0.5f, 0.5f)
        val mappedPoint = FloatArray(2)
        m.mapPoints(mappedPoint, floatArrayOf(backCamera.x, backCamera.y))
        PointF(mappedPoint[0], mappedPoint[1])
    } else {
        PointF(
            PolygonHelper.imageToNormalizedCoordinates(
                point.x + offsetX,
                newFrame.width()
            ),
            PolygonHelper.imageToNormalizedCoordinates(
                point.y + offsetY,
                newFrame.height()
            )
        )
    }
}

/**
 * Corners are listed clockwise from the top-left. This order becomes the vertex order of the drawn
 * outline.
 */
private fun toPointsList(r: android.graphics.Rect) = listOf(
    Point(r.left, r.top),
    Point(r.right, r.top),
    Point(r.right, r.bottom),
    Point(r.left, r.bottom)
)

/**
 * Replaces the element's view-space points with one 8-float array per polygon and marks the
 * element as drawable. Each array starts out as the unit square's corners and is then passed to
 * polygonToPoints along with its polygon.
 */
internal fun animateToPolygon(
    element: PolygonElement<PolygonStyle>,
    polygonHelper: PolygonViewHelper
) {
    if (!element.shouldDrawPolygon) {
        element.points = mutableListOf()
    }
    element.shouldDrawPolygon = true
    element.points = mutableListOf()

    element.polygons.forEach { polygon ->
        val newPoint = floatArrayOf(0F, 0F, 1F, 0F, 1F, 1F, 0F, 1F)
        polygonHelper.polygonToPoints(
            polygon,
            newPoint
        )
        (element.points as MutableList<FloatArray>).add(
            newPoint
        )
    }
}
