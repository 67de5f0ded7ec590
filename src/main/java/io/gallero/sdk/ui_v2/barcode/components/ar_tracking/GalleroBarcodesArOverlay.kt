/*
 * Draws an outline and caller-supplied content over each barcode found in a camera frame, and
 * animates each outline from frame to frame. A collector on the scanner flow turns each result
 * into BarcodeElement entries. For each barcode it maps the quad into normalized points, reuses
 * the points last drawn for a barcode with the same globalIndex, and loads its data and style. It
 * then either snaps those points or springs them toward the new polygon. On every tick, a
 * ValueAnimator rebuilds a Path-to-element map from the live points, and writing that map into
 * Compose state redraws the outlines, click targets and user views.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.toComposeRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.toAndroidRectF
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.DpSize
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui_v2.common.utils.currentSyncTimeMillis
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.view.PolygonViewHelper
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext
import kotlin.Pair

/**
 * Gallero Compose Barcodes AR overlay
 *
 * @param T Type of view model data extracted from the barcode item.
 * @param barcodesFlow Flow of barcode frames from Barcode Scanner
 * @param shouldHighlight Condition to decide barcode should be highlighted
 * @param getData Suspend function for getting view model data extracted from the barcode item.
 * @param view Composable view representing barcode data extracted from the barcode item. (Text info, overlay button, etc.)
 * @param getPolygonStyle Get the polygon style
 * @param onClick Called when the barcode overlay is clicked.
 */
@Composable
fun <T> GalleroBarcodesArOverlay(
    barcodesFlow: SharedFlow<Pair<BarcodeScannerResult, FrameHandler.Frame>>,
    shouldHighlight: (BarcodeItem) -> Boolean,
    getData: suspend (BarcodeItem) -> T,
    view: @Composable (
        boundingRect: Path,
        barcodeItem: BarcodeItem,
        arData: T,
        shouldHighlight: Boolean,
    ) -> Unit,
    getPolygonStyle: (
        defaultPolygonStyle: BarcodePolygonStyle,
        barcodeItem: BarcodeItem,
    ) -> BarcodePolygonStyle,
    onClick: (BarcodeItem) -> Unit,
) {
    // Holds the view size set below and converts normalized polygons into the float point arrays
    // that paths are built from.
    val polygonHelper = remember { PolygonViewHelper() }
    // Shared between the flow collector, which replaces it on each frame, and the animator
    // listener, which reads it on each tick to build paths.
    var barcodeElements: List<BarcodeElement<T>> = remember { emptyList() }
    // Only this state triggers redraws: the Canvas and the overlay Box both iterate it, so
    // outlines appear only after the animator has built paths from barcodeElements.
    val paths: MutableState<Map<Path, BarcodeElement<T>>> = remember {
        mutableStateOf(emptyMap())
    }

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Runs on every recomposition so that normalized points map into the current pixel size of
        // the overlay.
        polygonHelper.setLayout(
            0,
            0,
            with(LocalDensity.current) { maxWidth.toPx().toInt() },
            with(LocalDensity.current) { maxHeight.toPx().toInt() },
        )
        // A TreeMap ordered by globalIndex, so two items with the same globalIndex count as one
        // key; processNewFrame keeps it holding each barcode seen within the last
        // retainBarcodeTimeoutMs.
        val mapBarcodeValues: MutableMap<BarcodeItem, Long> = remember {
            sortedMapOf(compareBy<BarcodeItem> { it.globalIndex })
        }
        // Passed to getPolygonStyle as the base that callers can adjust per barcode.
        val defaultPolygonStyle = remember {
            BarcodePolygonStyle(
                true,
                true,
                true,
                0f,
                2f,
                0f,
                2f,
                Color.White,
                Color.Black,
                Color.Transparent,
                Color.Transparent,
                true,
            )
        }
        // Frame metadata from the latest flow item, stored so the polygon mapping for the
        // following barcodes uses the geometry of their own frame.
        var orientation: Int = remember { 0 }
        var finderRect: Rect = remember { Rect.Zero }
        var frameWidth: Int = remember { 0 }
        var frameHeight: Int = remember { 0 }
        var analyticFrameMirrored: Boolean = remember { false }
        var cameraModule: CameraModule = remember { CameraModule.BACK }
        val currentView = LocalView.current
        // The animated value itself is unused; the animator serves only as a per-display-frame
        // tick, with a one-second repeating cycle, that drives the update listener.
        val frameAnimator = remember {
            ValueAnimator.ofInt(currentView.display.refreshRate.toInt()).apply {
                duration = 1000
                repeatMode = ValueAnimator.RESTART
                repeatCount = ValueAnimator.INFINITE
                // Copies the points arrays into new Paths on every tick, so spring animations
                // writing into those arrays become visible without any other state change.
                addUpdateListener {
                    val tempMap = buildMap {
                        barcodeElements.forEach {
                            put(updatePath(it.points), it)
                        }
                    }
                    paths.value = tempMap
                }
            }
        }

        // Keeps the ticker running in one-second start/pause cycles for as long as this effect is
        // active.
        LaunchedEffect(true) {
            try {
                while (true) {
                    frameAnimator.start()
                    delay(1000)
                    frameAnimator.pause()
                }
            } finally {
                // Cancellation has already begun when finally runs; NonCancellable lets the reset
                // complete instead of being skipped.
                withContext(NonCancellable) {
                    frameAnimator.setCurrentFraction(0f)
                }
            }
        }
        // Detaching the listener and cancelling the animator on dispose stops ticks from writing
        // into paths after the overlay leaves composition.
        DisposableEffect(true) {
            onDispose {
                frameAnimator.removeAllUpdateListeners()
                frameAnimator.cancel()
            }
        }

        // Frames are handled one at a time, because getData is suspended on inside collect, so a
        // slow getData holds back the next frame.
        LaunchedEffect("Processing") {
            barcodesFlow.collect {
                val barcodeResult = it.first
                frameHeight = it.second.height
                frameWidth = it.second.width
                orientation = it.second.frameOrientation
                finderRect = it.second.finderRect?.toComposeRect() ?: Rect.Zero
                cameraModule = it.second.cameraModule
                analyticFrameMirrored = it.second.analyzerFrameMirrored
                val barcodeItems = barcodeResult.barcodes
                // The elements drawn before this frame are kept, so a barcode seen again starts
                // from the points it was drawn at.
                val previousElements = barcodeElements
                // Refreshes the expiry map before the elements are rebuilt from this frame's
                // barcodes.
                processNewFrame(barcodeItems, mapBarcodeValues)
                barcodeElements = barcodeItems.mapIndexed { _, item ->
                    val polygon = mapBarcodePolygonToPointsArray(
                        barcode = item,
                        frameHeight = frameHeight,
                        frameWidth = frameWidth,
                        orientation = orientation,
                        finderRect = finderRect,
                        cameraModule = cameraModule,
                        analyticFrameMirrored = analyticFrameMirrored,
                    )
                    // A match on globalIndex marks the barcode as already drawn, so its element
                    // starts from the old points and can spring to the new position.
                    val previous = previousElements.firstOrNull { compareBarcodeItems(it.barcodeItem, item) }
                    // Copying keeps the previous element's array untouched, since its springs may
                    // still write into it; new barcodes start from a fresh helper array.
                    val points: FloatArray = previous?.points?.copyOf() ?: PolygonViewHelper.resultPolygonArray()
                    BarcodeElement(
                        barcodeItem = item,
                        data = null,
                        points = points,
                        polygon = polygon,
                        animationPoints = points.copyOf(),
                        animators = points.mapIndexed { i, point ->
                            SpringAnimation(
                                FloatValueHolder(point),
                            ).apply {
                                // Each spring owns one coordinate; for example, index 3 is the y
                                // of the second corner, and its updates land in points[3], which
                                // the next tick reads.
                                addUpdateListener { _, value, _ ->
                                    points[i] = value
                                }
                                // Starting from the current coordinate makes the spring move from
                                // where the outline is drawn now rather than from zero.
                                setStartValue(point)
                            }
                        },
                        shouldHighlight = shouldHighlight.invoke(item),
                        shouldDrawPolygon = previous != null,
                        polygonStyle = defaultPolygonStyle,
                    )
                }
                // Data is requested for every barcode on every frame, in list order.
                barcodeElements = barcodeElements.mapIndexed { _, it ->
                    it.copy(data = getData(it.barcodeItem))
                }
                // Per-barcode styles are resolved after data, and check throws
                // IllegalStateException inside the collector if any width or radius is negative.
                barcodeElements = barcodeElements.mapIndexed { _, it ->
                    it.copy(
                        polygonStyle = getPolygonStyle
                            .invoke(
                                defaultPolygonStyle,
                                it.barcodeItem,
                            )
                            .apply {
                                check(
                                    strokeWidth >= 0 &&
                                        strokeHighlightedWidth >= 0 &&
                                        cornerRadius >= 0 &&
                                        cornerHighlightedRadius >= 0,
                                ) {
                                    "getPolygonStyle can't accept negative values"
                                }
                            },
                    )
                }
                // Each element ends with its points either on the new polygon or springing toward
                // it.
                barcodeElements.forEach {
                    // New barcodes go through animateToPolygon, which snaps their points first, so
                    // they never animate from the placeholder array.
                    if (!it.shouldDrawPolygon) {
                        animateToPolygon(it, polygonHelper)
                    } else {
                        it.polygonStyle.apply {
                            // Known barcodes spring only when the style both animates and draws
                            // the outline.
                            if (showAnimatedFrame && drawPolygon) {
                                animateToPolygon(it, polygonHelper)
                            } else {
                                // Otherwise the points jump straight to the polygon, and
                                // shouldDrawPolygon follows drawPolygon, so a style with
                                // drawPolygon false hides the outline.
                                polygonHelper.polygonToPoints(it.polygon, it.points)
                                it.shouldDrawPolygon = this.drawPolygon
                            }
                        }
                    }
                }
            }
        }
        Canvas(modifier = Modifier.fillMaxSize()) {
            for ((path, element) in paths.value) {
                // Both flags must hold: drawPolygon comes from the style, and shouldDrawPolygon is
                // set once the points have been placed on a real polygon.
                if (element.polygonStyle.drawPolygon && element.shouldDrawPolygon) {
                    if (element.shouldHighlight) {
                        val cornerPathEffect = PathEffect.cornerPathEffect(
                            element.polygonStyle.cornerHighlightedRadius,
                        )
                        // The fill is drawn through the raw canvas with a Paint so the corner
                        // effect also rounds the filled shape; the stroke is then drawn over it.
                        if (element.polygonStyle.useFillHighlighted) {
                            drawContext.canvas.drawPath(
                                path,
                                Paint().apply {
                                    this.style = PaintingStyle.Fill
                                    this.color = element.polygonStyle.fillHighlightedColor
                                    this.pathEffect = cornerPathEffect
                                },
                            )
                        }
                        drawPath(
                            path = path,
                            color = element.polygonStyle.strokeHighlightedColor,
                            style = Stroke(
                                width = element.polygonStyle.strokeHighlightedWidth,
                                pathEffect = cornerPathEffect,
                            ),
                        )
                    } else {
                        val cornerPathEffect = PathEffect.cornerPathEffect(
                            element.polygonStyle.cornerRadius,
                        )
                        if (element.polygonStyle.useFill) {
                            drawContext.canvas.drawPath(
                                path,
                                Paint().apply {
                                    this.style = PaintingStyle.Fill
                                    this.color = element.polygonStyle.fillColor
                                    this.pathEffect = cornerPathEffect
                                },
                            )
                        }
                        drawPath(
                            path = path,
                            color = element.polygonStyle.strokeColor,
                            style = Stroke(
                                width = element.polygonStyle.strokeWidth,
                                pathEffect = cornerPathEffect,
                            ),
                        )
                    }
                }
            }
        }
        // Drawn after the Canvas, so the click targets and user views sit above the outlines.
        Box(modifier = Modifier.fillMaxSize()) {
            for ((path, element) in paths.value) {

                // The path's bounding box sets both the size and the offset of the click target,
                // so taps anywhere inside the box, not only inside the polygon, call onClick.
                val rect = path.getBounds()
                Box(
                    modifier =
                        Modifier
                            .size(
                                with(LocalDensity.current) {
                                    DpSize(rect.width.toDp(), rect.height.toDp())
                                },
                            )
                            .layout { measurable, constraints ->
                                val placeable = measurable.measure(constraints)
                                // The child is placed at the bounds' top-left offset within its
                                // own layout, which moves it over the barcode.
                                layout(placeable.width, placeable.height) {
                                    placeable.placeRelative(
                                        x = rect.left.toInt(),
                                        y = rect.top.toInt(),
                                    )
                                }
                            }
                            .clickable { onClick.invoke(element.barcodeItem) },
                ) {}
                // The data stays null until getData has returned for this frame, and views are
                // skipped until then.
                element.data?.let {
                    view.invoke(
                        path,
                        element.barcodeItem,
                        it,
                        element.shouldHighlight,
                    )
                }
            }
        }
    }
}

/**
 * Returns one point per corner of extendedQuad, offset by the finder rect origin and scaled by the
 * frame size after rotation.
 */
private fun mapBarcodePolygonToPointsArray(
    barcode: BarcodeItem,
    frameHeight: Int,
    frameWidth: Int,
    orientation: Int,
    finderRect: Rect,
    cameraModule: CameraModule,
    analyticFrameMirrored: Boolean,
): List<PointF> {
    // map to normalized coordinates
    val barcodePolygon = barcode.extendedQuad.mapIndexed { _, toTransform ->

        val frame = Rect(
            offset = Offset.Zero,
            size = Size(frameWidth.toFloat(), frameHeight.toFloat()),
        )

        // Receives the bounds of the frame rect rotated about the origin; for a 1920x1080 frame at
        // orientation 90 these bounds are 1080 wide and 1920 tall, so width and height swap.
        val actualSize: RectF = Rect.Zero.toAndroidRectF()
        val matrix = Matrix()

        matrix.setRotate(
            orientation.toFloat(),
            0f,
            0f,
        )
        matrix.mapRect(
            actualSize,
            frame.toAndroidRectF(),
        )

        // x is scaled against the rotated width and y against the rotated height, with
        // finderRect.left and top added first, because the quad coordinates are relative to the
        // finder rect.
        PointF(
            PolygonHelper.imageToNormalizedCoordinates(
                toTransform.x +
                    finderRect.left,
                actualSize.width(),
            ),
            PolygonHelper.imageToNormalizedCoordinates(
                toTransform.y +
                    finderRect.top,
                actualSize.height(),
            ),
        )
    }.map {
        // Front-camera points are flipped only when the analyzer frame is not already mirrored, so
        // the outline matches the preview image.
        if (cameraModule == CameraModule.FRONT &&
            !analyticFrameMirrored
        ) {
            // mirror point by X axis
            val m = Matrix()
            // Scaling by -1 around x = 0.5 maps x to 1 - x; for example, 0.2 becomes 0.8 while y
            // stays the same.
            m.setScale(-1f, 1f, 0.5f, 0.5f)
            val p = FloatArray(2)
            m.mapPoints(
                p, floatArrayOf(
                    it.x,
                    it.y,
                ),
            )
            PointF(p[0], p[1])
        } else {
            it
        }
    }
    return barcodePolygon
}

/**
 * Identity is by globalIndex alone, matching the TreeMap ordering used for the retention map.
 */
private fun compareBarcodeItems(key: BarcodeItem, item: BarcodeItem): Boolean {
    return key.globalIndex == item.globalIndex
}

const val retainBarcodeTimeoutMs = 700L

/**
 * Leaves mapBarcodeValues holding each current barcode with an expiry of now + 700 ms, plus older
 * barcodes that have not yet expired.
 */
private fun processNewFrame(
    barcodeItems: List<BarcodeItem>,
    mapBarcodeValues: MutableMap<BarcodeItem, Long>,
) {
    val now = currentSyncTimeMillis()

    // TreeMap.put keeps the existing key object when an equal key is present, so entries are
    // removed first to make the current item instance the stored key.
    mapBarcodeValues.entries.removeAll { (key, _) ->
        barcodeItems.any { item -> compareBarcodeItems(key, item) }
    }

    // For example, an item seen at 1000 gets the expiry 1700 and stays in the map until a frame
    // arrives after 1700 without it.
    barcodeItems.forEach { mapBarcodeValues[it] = now + retainBarcodeTimeoutMs }

    // An entry is removed only when its expiry is strictly before now, so one whose expiry equals
    // now stays for this frame.
    mapBarcodeValues.entries.removeAll { (_, expiryTime) ->
        expiryTime < now
    }
}

/**
 * Moves the element's points to its current polygon. An outline drawn for the first time jumps
 * there directly, while one that is already shown springs there coordinate by coordinate.
 */
fun <T> animateToPolygon(
    barcodeElement: BarcodeElement<T>,
    polygonHelper: PolygonViewHelper,
) {
    // For an undrawn element this sets points to the target, so the springs started below begin at
    // their end value and produce no visible motion.
    if (!barcodeElement.shouldDrawPolygon) {
        polygonHelper.polygonToPoints(barcodeElement.polygon, barcodeElement.points)
    }
    barcodeElement.shouldDrawPolygon = true
    // Targets go into animationPoints rather than points, because points is what the springs
    // update while they run.
    polygonHelper.polygonToPoints(barcodeElement.polygon, barcodeElement.animationPoints)
    barcodeElement.animators.forEachIndexed { i, dynamicAnimation ->
        dynamicAnimation.animateToFinalPosition(barcodeElement.animationPoints[i])
    }
}

/**
 * Builds a closed Path from a flat x, y array; the array needs an even length of at least 2,
 * otherwise the indexing throws.
 */
fun updatePath(
    points: FloatArray
): Path {
    val path = Path()

    path.reset()

    path.moveTo(
        x = points[0],
        y = points[1],
    )

    val polygonPoints = mutableListOf<PointF>()
    // Pairs after the first become line segments; for example, 8 floats give one moveTo and three
    // lineTo calls.
    for (i in 2 until points.size step 2) {
        polygonPoints.add(PointF(points[i], points[i + 1]))
        path.lineTo(points[i], points[i + 1])
    }
    polygonPoints.add(
        PointF(
            points[points.lastIndex - 1],
            points[points.lastIndex],
        ),
    )
    // Closing adds the edge from the last corner back to the first, so a quad yields four edges.
    path.close()
    return path
}
