package io.gallero.sdk.ui_v2.textpattern.components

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
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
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
 * This alpha gives the default fill half the opacity of the white stroke.
 */
private const val defaultFillPaintAlpha = 0.5F

private val defaultPolyStyle = PolygonStyle(
    true,
    true,
    0f,
    2f,
    Color.White,
    Color.White.copy(alpha = defaultFillPaintAlpha),
    true,
)

/**
 * Retrieves the [defaultPolyStyle] used when displaying the result polygons.
 *
 * This function is returning the polygon style that will be applied by default when displaying
 * text pattern result polygons on the camera preview. The style includes whether or not to draw the
 * polygon, whether or not to use a fill color, the size of the corner radius, the stroke width and
 * the stroke and fill colors.
 */
fun getDefaultPolyStyle() = defaultPolyStyle

/**
 * This Composable is a SDK provided overlay displaying polygons around detected word box
 * coordinates.
 *
 * Polygons are redrawn according to the current display refresh rate.
 *
 * @param wordBoxesFlow The flow of word box detections that should be projected to the preview
 * @param frameFlow The current frame that is used to calculate the new coordinates from
 * @param drawPolygon A flag to control if the polygon should be drawn
 * @param getPolygonStyle A callback that allows adapting the [PolygonStyle] used when displaying
 * the result polygons
 */
@Composable
fun GalleroTextPatternWordboxOverlay(
    wordBoxesFlow: Flow<List<WordBox>>,
    frameFlow: Flow<FrameHandler.Frame>,
    drawPolygon: Boolean = true,
    getPolygonStyle: (defaultValue: PolygonStyle) -> PolygonStyle = { it },
) {
    val defaultPolygonStyle = remember { defaultPolyStyle }
    val polygonState = remember { PolygonElement(defaultPolygonStyle) }
    val path = remember { mutableStateOf(Path()) }
    val polygonHelper = remember { PolygonViewHelper() }
    val view = LocalView.current
    val frameAnimator = remember {
        // The animated int value is never read. The animator only serves as a per-frame tick: with
        // a 1000 ms duration repeating forever, its update listener rebuilds the path from the
        // latest points on every display frame.
        ValueAnimator.ofInt(view.display.refreshRate.toInt()).apply {
            duration = 1000
            repeatMode = ValueAnimator.RESTART
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener {
                path.value = updatePath(
                    polygonState.points
                )
            }
        }
    }
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // use the layout size to define the size of the polygon helper
        polygonHelper.setLayout(
            0,
            0,
            with(LocalDensity.current) { maxWidth.toPx() }.toInt(),
            with(LocalDensity.current) { maxHeight.toPx() }.toInt()
        )

        // holder variables for the latest frame orientation and finder rect
        var orientation = remember { 0 }
        var finderRect: Rect = remember { Rect.Zero }
        var frameWidth = remember { 0 }
        var frameHeight = remember { 0 }
        var analyzerFrameMirrored = remember { false }
        var cameraModule = remember { CameraModule.BACK }

        // Create an effect that is only executed once that starts the frame animator and cancels it
        // once the composable is removed from the composition
        LaunchedEffect(true) { frameAnimator.start() }
        // Cancelling on dispose stops the infinite animator, whose listener keeps writing into
        // path state.
        DisposableEffect(true) { onDispose { frameAnimator.cancel() } }

        // Start processing the incoming detection frames to hold the most recent frame orientation
        // and finder rect
        LaunchedEffect(key1 = "Frame Processing") {
            frameFlow.onEach { frame ->
                frameWidth = frame.width
                frameHeight = frame.height
                orientation = frame.frameOrientation
                // A missing finder rect becomes a zero rect, so word box points are then used
                // without any offset.
                finderRect = Rect(
                    frame.finderRect?.left?.toFloat() ?: 0f,
                    frame.finderRect?.top?.toFloat() ?: 0f,
                    frame.finderRect?.right?.toFloat() ?: 0f,
                    frame.finderRect?.bottom?.toFloat() ?: 0f,
                )

                analyzerFrameMirrored = frame.analyzerFrameMirrored

                cameraModule = frame.cameraModule
            }.launchIn(this)
        }

        LaunchedEffect(key1 = "Processing") {
            wordBoxesFlow.onEach { wordBoxes ->
                // Process new result polygons on the default dispatcher to avoid blocking the scope
                // on which this function is executed
                withContext(Dispatchers.Default) {
                    // skip processing if the frame width or height is 0
                    if (frameWidth == 0 || frameHeight == 0) return@withContext
                    // Each emission replaces all polygons. The mapping reads the latest frame
                    // values captured by the frame-processing effect.
                    polygonState.polygons = wordBoxes.map { wordBox ->
                        mapWordBoxRectToPointsArray(
                            wordBox = wordBox,
                            frameHeight = frameHeight,
                            frameWidth = frameWidth,
                            orientation = orientation,
                            finderRect = finderRect,
                            cameraModule = cameraModule,
                            analyzerFrameMirrored = analyzerFrameMirrored
                        )
                    }

                    // If the polygon list is empty don't draw a polygon
                    if (polygonState.polygons.isEmpty()) {
                        // Clearing the points makes the next animator tick build an empty path, so
                        // stale boxes disappear.
                        polygonState.shouldDrawPolygon = false
                        polygonState.resetPoints()
                        return@withContext
                    }

                    // The style callback runs on Default while point mapping runs on Main.
                    // awaitAll suspends this onEach until both finish, so detections are handled
                    // one at a time.
                    val getPolygonStyleJob = async(Dispatchers.Default) {
                        polygonState.polygonStyle = getPolygonStyle(defaultPolygonStyle)
                    }

                    val applyPolygonAnimationJob = async(Dispatchers.Main) {
                        animateToPolygon(
                            polygonElement = polygonState,
                            polygonHelper = polygonHelper
                        )
                    }

                    awaitAll(getPolygonStyleJob, applyPolygonAnimationJob)
                }
            }.launchIn(this)
        }

        val polygonPaint = remember { Paint().apply { isAntiAlias = true } }

        Canvas(modifier = Modifier.fillMaxSize()) {
            val currentPath = path.value
            // Reading path.value before the early return keeps this Canvas subscribed to path
            // changes, so each animator tick triggers a redraw even while drawing is disabled.
            if (!drawPolygon) return@Canvas
            if (polygonState.shouldDrawPolygon && polygonState.polygonStyle.drawPolygon) {
                val fillColor = polygonState.polygonStyle.fillColor.toArgb()
                val pathEffect = PathEffect.cornerPathEffect(
                    polygonState.polygonStyle.cornerRadius
                )
                // The fill is drawn before the stroke, so the outline stays on top of the
                // translucent fill.
                if (polygonState.polygonStyle.useFill) {
                    drawIntoCanvas { canvas ->
                        polygonPaint.style = PaintingStyle.Fill
                        polygonPaint.color = polygonState.polygonStyle.fillColor
                        polygonPaint.color = Color(fillColor)
                        polygonPaint.pathEffect = pathEffect
                        canvas.drawPath(currentPath, polygonPaint)
                    }
                }

                // draw the stroke of the polygon
                drawPath(
                    path = currentPath,
                    color = polygonState.polygonStyle.strokeColor,
                    style = Stroke(
                        width = polygonState.polygonStyle.strokeWidth,
                        pathEffect = pathEffect
                    )
                )
            }
        }
    }
}

private fun animateToPolygon(
    polygonElement: PolygonElement<PolygonStyle>,
    polygonHelper: PolygonViewHelper,
) {
    if (!polygonElement.shouldDrawPolygon) polygonElement.points = ArrayList()
    polygonElement.shouldDrawPolygon = true

    // map new polygons to 8-point coordinate representation
    polygonElement.points = ArrayList()
    for (polygon in polygonElement.polygons) {
        // The seed holds four x,y pairs, enough for a quadrilateral. polygonToPoints then writes
        // into this array.
        val newPoint = floatArrayOf(
            0f, 0f,
            1f, 0f,
            1f, 1f,
            0f, 1f
        )
        polygonHelper.polygonToPoints(polygon, newPoint)
        (polygonElement.points as MutableList<FloatArray>).add(newPoint)
    }
}

/**
 * Each FloatArray holds x,y pairs and becomes its own subpath. A null or empty list yields an
 * empty path.
 */
private fun updatePath(
    points: List<FloatArray>?,
): Path {
    val path = Path()
    path.reset()
    points?.forEach {
        path.moveTo(it[0], it[1])
        var size = it.size
        var p = 2
        // Stepping by two assumes an even-length array. An odd length would read past the end.
        while (p < size) {
            path.lineTo(it[p], it[p + 1])
            p += 2
        }
        path.close()
    }
    return path
}

private fun mapWordBoxRectToPointsArray(
    wordBox: WordBox,
    frameHeight: Int,
    frameWidth: Int,
    orientation: Int,
    finderRect: Rect,
    cameraModule: CameraModule,
    analyzerFrameMirrored: Boolean
): List<PointF> {
    // Each word box yields four points in toPointsList order, starting top-left and going
    // clockwise.
    return wordBox.boundingRect.toPointsList().map { point ->
        val frame = Rect(0F, 0F, frameWidth.toFloat(), frameHeight.toFloat())
        val newFrame = Rect.Zero.toAndroidRectF()

        val frameMatrix = Matrix()
        // Rotating about the origin moves the rect but keeps its size with width and height
        // swapped. Only that size is used below. For example, a 1920x1080 frame at orientation 90
        // gives newFrame 1080 wide and 1920 high, matching the upright preview.
        frameMatrix.setRotate(
            orientation.toFloat(),
            0F,
            0F,
        )
        frameMatrix.mapRect(newFrame, frame.toAndroidRectF())

        // Word box coordinates are shifted by the finder rect's top-left before normalizing
        // against the rotated frame size. Without a finder rect the offset is zero.
        val resultPoint = PointF(
            PolygonHelper.imageToNormalizedCoordinates(
                point.x + finderRect.left, newFrame.width()
            ),
            PolygonHelper.imageToNormalizedCoordinates(
                point.y + finderRect.top, newFrame.height()
            )
        )

        // Mirror the point horizontally for the front camera when the analyzed frame is not mirrored
        if (cameraModule == CameraModule.FRONT && !analyzerFrameMirrored) {
            val matrix = Matrix()
            // Scaling by -1 around x = 0.5 maps x to 1 - x in normalized space and leaves y
            // unchanged. For example, x 0.2 becomes 0.8.
            matrix.setScale(-1f, 1f, 0.5f, 0.5f)
            val mappedPts = FloatArray(2)
            matrix.mapPoints(
                mappedPts,
                floatArrayOf(resultPoint.x, resultPoint.y)
            )
            PointF(mappedPts[0], mappedPts[1])
        } else PointF(
            PolygonHelper.imageToNormalizedCoordinates(
                point.x + finderRect.left, newFrame.width()
            ),
            PolygonHelper.imageToNormalizedCoordinates(
                point.y + finderRect.top, newFrame.height()
            )
        )
    }
}

/**
 * Converts the coordinates of this rect into a list of point coordinates starting at the top-left
 * corner and continuing clockwise.
 *
 * @receiver The rect to get the coordinates of
 * @return The list of point coordinates of the rect
 */
private fun android.graphics.Rect.toPointsList() = listOf(
    Point(left, top),
    Point(right, top),
    Point(right, bottom),
    Point(left, bottom),
)
