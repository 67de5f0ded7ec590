/*
 * Draws the detected document outline over a camera preview in Compose. Detection results arrive
 * through a shared flow and are passed to processDocumentResult. It rotates and, for the front
 * camera, may mirror the points, sorts them clockwise and stores them in a PolygonElement together
 * with styles and a highlight flag. Per-coordinate spring animations move the element toward those
 * targets. A repeating ValueAnimator rebuilds the drawn path from the element's points on every
 * tick and hands the points to the extensions. The Canvas then layers the extensions' bottom
 * drawing, the ok or not-ok styled polygon and the extensions' top drawing.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import android.view.View
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.core.graphics.ColorUtils
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.util.isDefault
import io.gallero.sdk.util.view.PolygonViewHelper
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.SharedFlow

private const val defaultFillPaintAlpha = 0.5f
/**
 * Base style passed to the getOkPolygonStyle and getNotOkPolygonStyle callbacks: a 2px white
 * stroke, sharp corners and a half-transparent white fill.
 */
internal val defaultPolyStyle = PolygonStyle(
    drawPolygon = true,
    cornerRadius = 0f,
    strokeWidth = 2f,
    strokeColor = Color.White,
    fillColor = Color.White.copy(alpha = defaultFillPaintAlpha),
    useFill = true,
    shouldDrawShadows = false,
)

@Composable
fun GalleroPolygonArOverlay(
    dataFlow: SharedFlow<Pair<DocumentDetectionResult, FrameHandler.Frame>>,
    drawPolygon: Boolean = true,
    isPolygonOk: (status: DocumentDetectionStatus) -> Boolean = { it == DocumentDetectionStatus.OK },
    getOkPolygonStyle: (defaultPolyStyle: PolygonStyle) -> PolygonStyle = { defaultPolyStyle -> defaultPolyStyle },
    getNotOkPolygonStyle: (defaultPolyStyle: PolygonStyle) -> PolygonStyle = { defaultPolyStyle -> defaultPolyStyle },
    polygonOverlayExtension: List<PolygonOverlayExtension> = listOf(),
) {
    val defaultPolygonStyle = remember { defaultPolyStyle }

    // Built once per composition, with one spring per entry of animationPoints; each spring starts
    // from that entry's current value and drives the property at the same index.
    val polygonState = remember {
        PolygonElement(defaultPolygonStyle).also {
            if (it.animators.isEmpty()) {
                it.animators =
                    it.animationPoints.asSequence().mapIndexed { index, value -> springAnimator(it, index, value) }.toList()
            }
        }
    }

    // The draw block reads this state, so each path assigned by the frame animator makes the
    // Canvas redraw.
    val path = remember { mutableStateOf(Path()) }
    val polygonHelper = remember { PolygonViewHelper() }
    val current = LocalView.current

    // Created once and bound to the View from the first composition; the display refresh rate it
    // reads is fixed from then on.
    val frameAnimator = remember {
        polygonFrameAnimator(current, polygonOverlayExtension, polygonState, path)
    }

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        // The helper's layout is the full box size in pixels with its origin at 0,0, and it is
        // updated on every recomposition of the box.
        polygonHelper.setLayout(0, 0, with(density) { maxWidth.toPx().toInt() }, with(density) { maxHeight.toPx().toInt() })

        // The animator starts once when this content enters composition and is cancelled in
        // onDispose below, so it does not keep ticking after the overlay leaves.
        LaunchedEffect(true) { frameAnimator.start() }

        polygonOverlayExtension.forEach { it.Init() }

        DisposableEffect(true) {
            onDispose {
                frameAnimator.cancel()
            }
        }

        // Mirrors x around 0.5 in normalised coordinates and leaves y unchanged; for example x 0.2
        // maps to 0.8.
        val matrix = remember { Matrix().apply { setScale(-1f, 1f, 0.5f, 0.5f) } }
        // Scratch arrays shared by every mapped point, so mirroring allocates no arrays per point.
        val transformedPoint = remember { FloatArray(2) }
        val pointMapped = remember { FloatArray(2) }

        LaunchedEffect("Processing") {
            observeDetectionResults(
                dataFlow, polygonOverlayExtension, polygonState, pointMapped, matrix,
                transformedPoint, isPolygonOk, getOkPolygonStyle, defaultPolygonStyle,
                getNotOkPolygonStyle, polygonHelper,
            )
        }

        // Separate paints keep the fill settings of one style from carrying over into the other;
        // both are reused on every draw.
        val okPolygonPaint = remember { Paint().apply { isAntiAlias = true } }
        val notOkPolygonPaint = remember { Paint().apply { isAntiAlias = true } }

        // Only the first ProgressPolygonAnimation among the extensions is used, and only to blend
        // the ok fill colour.
        val progressPolygonAnimation =
            remember { polygonOverlayExtension.filterIsInstance<ProgressPolygonAnimation>().firstOrNull() }

        // The lambda is rebuilt only when one of these keys changes, so the Canvas otherwise
        // receives the same draw block.
        val onDraw = remember(
            "onDraw",
            drawPolygon,
            polygonOverlayExtension,
            polygonState,
            progressPolygonAnimation,
            okPolygonPaint,
            notOkPolygonPaint
        ) {
            val drawBlock: DrawScope.() -> Unit = drawBlock@{
                val path = path.value

                // With drawPolygon false nothing is drawn at all, extension layers included.
                if (drawPolygon) {
                    polygonOverlayExtension.forEach {
                        it.DrawBottomInScope(this, path, size.width.toInt(), size.height.toInt())
                    }

                    // The polygon appears only after a valid four-point result has been processed.
                    // shouldHighlight picks the ok or not-ok style, and that style's drawPolygon
                    // can hide it.
                    if (polygonState.shouldDrawPolygon) {
                        if (polygonState.shouldHighlight) {
                            if (polygonState.okStyle.drawPolygon)
                                drawOkPolygon(progressPolygonAnimation, polygonState, path, okPolygonPaint)
                        } else {
                            if (polygonState.notOkStyle.drawPolygon)
                                drawNotOkPolygon(polygonState, path, notOkPolygonPaint)
                        }
                    }

                    polygonOverlayExtension.forEach {
                        it.DrawTopInScope(this, path, size.width.toInt(), size.height.toInt())
                    }
                }
            }
            drawBlock
        }

        Canvas(modifier = Modifier.fillMaxSize(), onDraw = onDraw)

    }
}

/**
 * The fill is drawn first through the raw canvas with the reused paint, then the stroke on top;
 * both round their corners with notOkStyle.cornerRadius.
 */
private fun DrawScope.drawNotOkPolygon(
    polygonState: PolygonElement,
    path: Path,
    notOkPolygonPaint: Paint,
) {

    val notOkPathEffect = PathEffect.cornerPathEffect(polygonState.notOkStyle.cornerRadius)

    if (polygonState.notOkStyle.useFill) {
        val canvas = drawContext.canvas
        notOkPolygonPaint.style = PaintingStyle.Fill
        notOkPolygonPaint.color = polygonState.notOkStyle.fillColor
        notOkPolygonPaint.pathEffect = notOkPathEffect
        canvas.drawPath(path, notOkPolygonPaint)
    }

    drawPath(
        path = path,
        color = polygonState.notOkStyle.strokeColor,
        style = Stroke(width = polygonState.notOkStyle.strokeWidth, pathEffect = notOkPathEffect)
    )
}

/**
 * Works like drawNotOkPolygon, but the fill colour can be blended toward the progress animation's
 * fill by pathProgress. A progress of 0 gives okStyle.fillColor, 1 gives the progress style's
 * colour, and 0.5 gives the per-channel midpoint.
 */
private fun DrawScope.drawOkPolygon(
    progressPolygonAnimation: ProgressPolygonAnimation?,
    polygonState: PolygonElement,
    path: Path,
    okPolygonPaint: Paint,
) {
    val fillColor = if (progressPolygonAnimation != null && progressPolygonAnimation.polygonStyle?.drawPolygon == true) {
        ColorUtils.blendARGB(
            polygonState.okStyle.fillColor.toArgb(),
            progressPolygonAnimation.polygonStyle!!.fillColor.toArgb(),
            progressPolygonAnimation.pathProgress
        )
    } else {
        polygonState.okStyle.fillColor.toArgb()
    }

    val okPathEffect = PathEffect.cornerPathEffect(polygonState.okStyle.cornerRadius)

    if (polygonState.okStyle.useFill) {
        val canvas = drawContext.canvas
        okPolygonPaint.style = PaintingStyle.Fill
        okPolygonPaint.color = polygonState.okStyle.fillColor
        okPolygonPaint.color = Color(fillColor)
        okPolygonPaint.pathEffect = okPathEffect
        canvas.drawPath(path, okPolygonPaint)
    }

    drawPath(
        path = path,
        color = polygonState.okStyle.strokeColor,
        style = Stroke(width = polygonState.okStyle.strokeWidth, pathEffect = okPathEffect)
    )
}

/**
 * The animated int values are never read; the animator serves only as a tick source that repeats
 * every second forever. Each update pushes the current points to every extension and then replaces
 * the path state, which triggers a redraw.
 */
private fun polygonFrameAnimator(
    current: View,
    polygonOverlayExtension: List<PolygonOverlayExtension>,
    polygonState: PolygonElement,
    path: MutableState<Path>,
): ValueAnimator {
    return ObjectAnimator.ofInt(
        current.display?.refreshRate?.toInt() ?: Constants.Ui.defaultDisplayFps
    ).apply {
        duration = 1000
        repeatMode = ObjectAnimator.RESTART
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            polygonOverlayExtension.forEach {
                it.updatePolygon(polygonState.points)
            }
            path.value = updatePath(polygonState.points)
        }
    }
}

private fun springAnimator(polygonState: PolygonElement, index: Int, value: Float) =
    SpringAnimation(polygonState, PolyPointWrapper(index), value).apply {
        spring.stiffness = 300f
        spring.dampingRatio = 0.9f
    }

internal suspend fun CoroutineScope.processDocumentResult(
    layoutWidth: Int,
    layoutHeight: Int,
    finderRect: Rect,
    analyzerFrameOrientation: Int,
    polygonOverlayExtension: List<PolygonOverlayExtension>,
    polygonState: PolygonElement,
    result: DocumentDetectionResult?,
    cameraModule: CameraModule,
    analyzerFrameMirrored: Boolean,
    pointMapped: FloatArray,
    matrix: Matrix,
    transformedPoint: FloatArray,
    isPolygonOk: (DocumentDetectionStatus) -> Boolean,
    getOkPolygonStyle: (defaultPolyStyle: PolygonStyle) -> PolygonStyle,
    defaultPolygonStyle: PolygonStyle,
    getNotOkPolygonStyle: (defaultPolyStyle: PolygonStyle) -> PolygonStyle,
    polygonHelper: PolygonViewHelper,
) {
    // Results are ignored until the layout has a size, since points could not be mapped to the
    // view yet.
    if (layoutWidth == 0 || layoutHeight == 0) return

    // When a finder rectangle is set, the points are taken as already upright and are not rotated.
    val orientation = when {
        finderRect != Rect.Zero -> 0
        else -> analyzerFrameOrientation
    }

    val autoSnapModule = polygonOverlayExtension.filterIsInstance<AutoSnapPolygonExtension>().firstOrNull()

    // Rotates the order of the corners, not their coordinates. With an orientation of 270 the
    // distance is 3, so [a,b,c,d] becomes [b,c,d,a].
    var polygonResult = result?.pointsNormalized?.toMutableList()
        ?.also { Collections.rotate(it, orientation / 90) }?.toList()
    // A missing result becomes an empty list, which then fails the four-point check below.
    if (polygonResult == null) {
        polygonResult = listOf()
    }

    polygonState.polygon = polygonResult

    // Anything but exactly four non-default points hides the polygon and resets its points. It
    // returns before styles or highlight are updated, so they keep their previous values.
    if (polygonState.polygon.size != 4 || polygonState.polygon.isDefault()) {
        polygonState.shouldDrawPolygon = false
        polygonState.resetPoints()
        return
    }

    // Front camera frames that are not mirrored by the analyzer get flipped horizontally
    if (cameraModule == CameraModule.FRONT && !analyzerFrameMirrored) {
        // Each point is mapped through the horizontal mirror matrix using the shared scratch
        // arrays.
        polygonState.polygon = polygonState.polygon.map {
            pointMapped[0] = it.x
            pointMapped[1] = it.y
            matrix.mapPoints(transformedPoint, pointMapped)
            PointF(transformedPoint[0], transformedPoint[1])
        }
    }

    // The clockwise order keeps each corner on the same index from frame to frame, so each spring
    // follows one corner.
    polygonState.polygon = polygonHelper.sortPointsClockwise(polygonState.polygon)

    // The style and highlight callbacks run concurrently on Default threads, so they must not
    // depend on one another. The polygon animation runs on Main because SpringAnimation must be
    // started on the main thread.
    val processHighlightJob = async(Dispatchers.Default) {
        // A result without a status is judged as ERROR_NOTHING_DETECTED.
        polygonState.shouldHighlight =
            isPolygonOk.invoke(result?.status ?: DocumentDetectionStatus.ERROR_NOTHING_DETECTED)
    }

    val getOkPolygonStyleJob = async(Dispatchers.Default) {
        polygonState.okStyle = getOkPolygonStyle(defaultPolygonStyle)
    }

    val getNotOkPolygonStyleJob = async(Dispatchers.Default) {
        polygonState.notOkStyle = getNotOkPolygonStyle(defaultPolygonStyle)
    }

    val progressAppearanceJob = async(Dispatchers.Default) {
        autoSnapModule?.initAppearance()
    }

    val applyPolygonAnimationJob = async(Dispatchers.Main) {
        initPolygon(polygonState, polygonHelper)
    }

    // Returns only once every update is done; an exception in any job propagates to the caller.
    awaitAll(
        processHighlightJob,
        getOkPolygonStyleJob,
        getNotOkPolygonStyleJob,
        progressAppearanceJob,
        applyPolygonAnimationJob
    )
}

/**
 * When the polygon was hidden, the displayed points first jump to the new positions so the springs
 * do not sweep in from stale or reset coordinates. After that, each spring animates toward its
 * entry in animationPoints.
 */
private fun initPolygon(polygonState: PolygonElement, polygonHelper: PolygonViewHelper) {
    if (!polygonState.shouldDrawPolygon) {
        polygonHelper.polygonToPoints(polygonState.polygon, polygonState.points)
    }
    polygonState.shouldDrawPolygon = true
    polygonHelper.polygonToPoints(polygonState.polygon, polygonState.animationPoints)
    polygonState.animators.forEachIndexed { index, springAnimation ->
        springAnimation.animateToFinalPosition(polygonState.animationPoints[index])
    }
}

/**
 * The points are flat x,y pairs. Eight floats give a moveTo for the first corner, three lineTo
 * calls and a close back to the start.
 */
private fun updatePath(points: FloatArray): Path = Path().apply {
    reset()
    moveTo(points[0], points[1])
    var i = 2
    while (i < points.size) {
        lineTo(points[i], points[i + 1])
        i += 2
    }
    close()
}
