package io.gallero.sdk.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewPropertyAnimator
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.res.ResourcesCompat

import io.gallero.sdk.SdkInitializer
import io.gallero.sdk.docscanning.R
import io.gallero.sdk.geometry.LineSegmentFloat
import io.gallero.sdk.util.PolygonHelper
import io.gallero.sdk.util.bitmap.BitmapUtils
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk.util.view.PolygonViewHelper

import java.util.PriorityQueue

import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class EditPolygonImageView
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    var isPointsDraggable = true

    @Suppress("KDocUnresolvedReference")
    /**
     * [List] of horizontal [LineSegmentFloat]s passed through [EditPolygonViewHelper.scaleLines]
     */
    private val horizontalLines2D = mutableListOf<LineSegmentFloat>()

    @Suppress("KDocUnresolvedReference")
    /**
     * [List] of vertical [LineSegmentFloat]s passed through [EditPolygonViewHelper.scaleLines]
     */
    private val verticalLines2D = mutableListOf<LineSegmentFloat>()

    @Suppress("KDocUnresolvedReference")
    /**
     * Last assigned [List] of horizontal [LineSegmentFloat]s, kept to restore the lines after a configuration change
     */
    private val _horizontalLines2D = mutableListOf<LineSegmentFloat>()

    @Suppress("KDocUnresolvedReference")
    /**
     * Last assigned [List] of vertical [LineSegmentFloat]s, kept to restore the lines after a configuration change
     */
    private val _verticalLines2D = mutableListOf<LineSegmentFloat>()

    /** [List] of horizontal [PolygonViewHelper.Line]s in accordance with [horizontalLines2D] */
    private val horizontalLines = mutableListOf<PolygonViewHelper.Line>()

    /** [List] of vertical [PolygonViewHelper.Line]s in accordance with [verticalLines2D] */
    private val verticalLines = mutableListOf<PolygonViewHelper.Line>()

    /** Ids of the corner handle views, generated with [View.generateViewId] */
    private val cornersIds = List(CORNERS_COUNT) { View.generateViewId() }

    /** Corner being dragged */
    private var selectedCorner: PointF? = null

    /** Edge being dragged */
    private var selectedEdge: PolygonViewHelper.Edge? = null

    /** Point following the finger while an edge is dragged */
    private val finger = PointF()

    /** Temporary corner coordinates vars */
    private val tmpPointA = PointF()
    private val tmpPointB = PointF()

    /** Median of all [corners] */
    private var medianX = 0f
    private var medianY = 0f

    /** X and Y offsets of the image inside the view */
    private var offsetX = 0f
    private var offsetY = 0f

    /**
     * Used to sort corners according to their angle against median
     * to comply with convexity
     */
    private val pointsQueue =
        PriorityQueue(CORNERS_COUNT) { first: PointF, second: PointF ->
            atan2(
                first.y.toDouble() - medianY,
                first.x.toDouble() - medianX,
            ).compareTo(atan2(second.y.toDouble() - medianY, second.x.toDouble() - medianX))
        }

    /** Appropriate magnifier viewing picked corner */
    private var magnifierView: MagnifierView? = null

    /** Values of the image view's matrix */
    private val imageMatrix = FloatArray(9)

    /** [RectF] needed to determine whether [selectedCorner] could be changed */
    private val touchRect = RectF()

    /** Wrapped [AppCompatImageView] showing the image */
    private val imageView: AppCompatImageView =
        AppCompatImageView(context, attrs).also(::addView)

    /** Last known intrinsic size of the image */
    private var lastKnownImageWidth = -1
    private var lastKnownImageHeight = -1

    // Holds the last requested angle even while an animation is still running.
    private var lastTargetRotation = this.rotation

    private var animator: ViewPropertyAnimator? = null

    /** Image can be stretched in any direction during rotation
     * because of AspectFit mode. We need to take this in account for correct
     * rotation and hit-tests (polygon point drag-n-drop)
     */
    private var scaleLandscape = 1.0f
    private var scalePortrait = 1.0f

    @Suppress("KDocUnresolvedReference")
    private val cornerHandleViews = ArrayList<CornerHandleView>(CORNERS_COUNT)

    // Whole quarter turns decide the scale: 0 or 180 gives scalePortrait, 90 or 270 gives
    // scaleLandscape. abs makes -90 behave like 90. Any angle that is not a multiple of 90 leaves
    // a fraction and gets scaleLandscape.
    private fun getRotationScale(
        currentRotation: Float,
        rotateBy: Float,
    ) = if (((Math.abs(currentRotation + rotateBy) % FULL_CIRCLE) / 90) % 2 == 0f) {
        scalePortrait
    } else {
        scaleLandscape
    }

    /** Drawable vars from xml attrs */
    private var cornerDrawable: Drawable? = null
    private var edgeDrawable: Drawable? = null

    /** Drawing vars from xml attrs */
    private var magneticLineTreshold = 0f
    private var polygonStrokeWidth = 0f
    private var handleSize = 0

    /**
     * Current polygon. As it is assigned at a different point of a lifecycle than the lines,
     * it is initialized with an empty [List]
     */
    private var _polygon: List<PointF> = emptyList()

    /** Drawing related vars for polygon */
    private val paint: Paint
    private val paintOnLine: Paint

    /** Corner and edge handle bitmaps */
    private var cornerBitmap: Bitmap? = null
    private var edgeBitmap: Bitmap? = null
    private val handlePaint: Paint
    private val polygonHelper: EditPolygonViewHelper

    /** Polygon corners in drawing coordinates */
    @Suppress("KDocUnresolvedReference")
    private val corners: MutableList<PointF> = mutableListOf()

    private val edges: MutableList<PolygonViewHelper.Edge> = mutableListOf()

    /** Whether the polygon covers the full image */
    var fullPolygonSelected = false

    /** Listeners */
    private var editPolygonAnimationEndListener: EditPolygonAnimationEndListener? = null
    private var editPolygonDragListener: EditPolygonDragListener? = null
    private var editPolygonDragStateListener: EditPolygonDragStateListener? = null

    init {
        // Layout editor previews are exempt from the SDK check.
        if (isInEditMode.not() && SdkInitializer.getImplementation().isInitialized().not()) {
            throw IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer for the first SDK initialization.")
        }
        var lineColor = 0
        var anchorPointsColor: Int? = 0
        var lineColorOnLine = 0

        context
            .theme
            .obtainStyledAttributes(
                attrs,
                R.styleable.EditPolygonImageView,
                0,
                0,
            ).apply {
                try {
                    lineColor = getColor(R.styleable.EditPolygonImageView_edgeColor, Color.TRANSPARENT)
                    // Stays null when the attribute is absent, so no color filter is set and
                    // handle bitmaps keep their colours.
                    anchorPointsColor =
                        if (hasValue(R.styleable.EditPolygonImageView_anchorPointColor)) {
                            getColor(R.styleable.EditPolygonImageView_anchorPointColor, Color.TRANSPARENT)
                        } else {
                            null
                        }
                    // Defaults to lineColor, so edges over detected lines look the same unless
                    // this attribute is set.
                    lineColorOnLine = getColor(R.styleable.EditPolygonImageView_edgeColorOnLine, lineColor)

                    cornerDrawable =
                        ResourcesCompat.getDrawable(
                            this@EditPolygonImageView.resources,
                            getResourceId(R.styleable.EditPolygonImageView_cornerImageSrc, R.drawable.ui_crop_handle_corner),
                            null,
                        )

                    edgeDrawable =
                        ResourcesCompat.getDrawable(
                            this@EditPolygonImageView.resources,
                            getResourceId(R.styleable.EditPolygonImageView_edgeImageSrc, R.drawable.ui_crop_handle_horizontal),
                            null,
                        )

                    magneticLineTreshold =
                        getDimension(
                            R.styleable.EditPolygonImageView_magneticLineTreshold,
                            this@EditPolygonImageView.resources.getDimension(R.dimen.magnetic_line_threshold),
                        )

                    polygonStrokeWidth =
                        getDimension(
                            R.styleable.EditPolygonImageView_editPolygonStrokeWidth,
                            this@EditPolygonImageView.resources.getDimension(R.dimen.polygon_stroke_width),
                        )

                    handleSize =
                        getDimensionPixelSize(
                            R.styleable.EditPolygonImageView_editPolygonHandleSize,
                            this@EditPolygonImageView.resources.getDimensionPixelSize(R.dimen.edit_polygon_handle_size),
                        )
                } finally {
                    recycle()
                }
            }

        paint = Paint()
        paint.color = lineColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = polygonStrokeWidth
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.SQUARE

        paintOnLine = Paint()
        paintOnLine.color = lineColorOnLine
        paintOnLine.style = Paint.Style.STROKE
        paintOnLine.strokeWidth = polygonStrokeWidth
        paintOnLine.isAntiAlias = true
        paintOnLine.strokeCap = Paint.Cap.SQUARE

        handlePaint = Paint()
        handlePaint.isAntiAlias = true
        handlePaint.isFilterBitmap = true
        anchorPointsColor?.let {
            // MULTIPLY tints the handle bitmap by the colour; transparent areas stay transparent.
            handlePaint.colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.MULTIPLY)
        }
        polygonHelper = EditPolygonViewHelper()

        // The four corner objects are created once. Later updates change their values or order,
        // never the objects themselves.
        repeat(CORNERS_COUNT) { corners.add(PointF()) }

        // Iterating circularly over corners delivers the edges in order
        updateEdges()

        imageView.setPadding(0, 0, 0, 0)

        // Added after imageView, so the handles sit above the image and follow it in focus order.
        for (cornerIndex in 0 until CORNERS_COUNT) {
            CornerHandleView(context, cornerIndex).also { view ->
                view.id = cornersIds[cornerIndex]
                cornerHandleViews.add(view)
                // Tab-forward focus chain through the four corners; the last one has no successor.
                view.nextFocusForwardId = if (cornerIndex < CORNERS_COUNT - 1) cornersIds[cornerIndex + 1] else View.NO_ID
                addView(view, LayoutParams(handleSize, handleSize))
            }
        }
    }

    /**
     * Focusable, accessibility-aware handle view for one polygon corner. Keyboard and accessibility moves are
     * passed to [moveCornerByScreenDelta] of the parent, so all drag-resolution logic stays in one place.
     */
    internal inner class CornerHandleView(
        context: Context,
        val cornerIndex: Int,
    ) : View(context) {
        // Corner move steps for keyboard and accessibility input.
        val keyboardStepPx = resources.displayMetrics.density * 2f
        val keyboardStepPxLarge = resources.displayMetrics.density * 10f

        // Whether arrow keys currently move this corner. Toggled by Space / Enter keys.
        var isEditing: Boolean = false
            private set

        init {
            isFocusable = true
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            // Clip the handle to a circle
            outlineProvider =
                object : ViewOutlineProvider() {
                    override fun getOutline(
                        view: View,
                        outline: Outline,
                    ) {
                        outline.setOval(0, 0, view.width, view.height)
                    }
                }
            clipToOutline = true
        }

        /** Called by the framework on every key press while this view has focus. */
        override fun onKeyDown(
            keyCode: Int,
            event: KeyEvent,
        ): Boolean {
            // Enter, Space or Escape always leave edit mode. Arrow keys are consumed only while
            // editing; otherwise they reach super and move focus.
            when (keyCode) {
                // Space / Enter: toggle editing mode for this corner
                KeyEvent.KEYCODE_SPACE,
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER,
                -> {
                    isEditing = !isEditing
                    if (!isEditing) magnifierView?.eraseMagnifier()
                    this@EditPolygonImageView.invalidate()
                    return true
                }

                // When not editing, Escape goes to super unhandled.
                KeyEvent.KEYCODE_ESCAPE -> {
                    if (isEditing) {
                        isEditing = false
                        magnifierView?.eraseMagnifier()
                        this@EditPolygonImageView.invalidate()
                        return true
                    }
                }

                KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_DOWN,
                KeyEvent.KEYCODE_DPAD_LEFT,
                KeyEvent.KEYCODE_DPAD_RIGHT,
                -> {
                    if (isEditing) {
                        val step = if (event.isShiftPressed) keyboardStepPxLarge else keyboardStepPx
                        val dx =
                            when (keyCode) {
                                KeyEvent.KEYCODE_DPAD_LEFT -> -step
                                KeyEvent.KEYCODE_DPAD_RIGHT -> step
                                else -> 0f
                            }
                        val dy =
                            when (keyCode) {
                                KeyEvent.KEYCODE_DPAD_UP -> -step
                                KeyEvent.KEYCODE_DPAD_DOWN -> step
                                else -> 0f
                            }
                        moveCornerByScreenDelta(cornerIndex, dx, dy)
                        return true
                    }
                }
            }
            return super.onKeyDown(keyCode, event)
        }

        override fun onFocusChanged(
            gainFocus: Boolean,
            direction: Int,
            previouslyFocusedRect: Rect?,
        ) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
            // Leave editing mode when focus leaves the handle.
            if (!gainFocus && isEditing) {
                isEditing = false
                LoggerProvider.getLogger().d(
                    "EditPolygonImageView",
                    "Corner $cornerIndex lost focus, exiting editing mode",
                )
                magnifierView?.eraseMagnifier()
            }
            this@EditPolygonImageView.invalidate()
        }

        override fun performAccessibilityAction(
            action: Int,
            arguments: Bundle?,
        ): Boolean {
            // Accessibility actions always use the large step and need no edit mode.
            val step = keyboardStepPxLarge
            when (action) {
                R.id.accessibility_action_move_corner_up -> {
                    moveCornerByScreenDelta(cornerIndex, 0f, -step)
                    return true
                }

                R.id.accessibility_action_move_corner_down -> {
                    moveCornerByScreenDelta(cornerIndex, 0f, step)
                    return true
                }

                R.id.accessibility_action_move_corner_left -> {
                    moveCornerByScreenDelta(cornerIndex, -step, 0f)
                    return true
                }

                R.id.accessibility_action_move_corner_right -> {
                    moveCornerByScreenDelta(cornerIndex, step, 0f)
                    return true
                }
            }
            return super.performAccessibilityAction(action, arguments)
        }

        override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(info)
            // Report a stable class name to accessibility services.
            info.className = "io.gallero.sdk.ui.EditPolygonImageView.CornerHandle"
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_action_move_corner_up, "Move corner up"))
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_action_move_corner_down, "Move corner down"))
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_action_move_corner_left, "Move corner left"))
            info.addAction(AccessibilityNodeInfo.AccessibilityAction(R.id.accessibility_action_move_corner_right, "Move corner right"))
        }
    }

    /**
     * Recalculates image size, polygon and lines after a configuration change,
     * once the layout has settled.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // Waits for the new layout, so width, height and the image matrix reflect the new
        // configuration.
        postDelayed({
            onImageSizeUpdated()
            setPolygonSync(_polygon)
            // Both arguments are copied with toList because setLinesSync clears _horizontalLines2D
            // and _verticalLines2D before it reads its parameters; passing the fields themselves
            // would empty them before they are copied back.
            setLinesSync(_horizontalLines2D.toList(), _verticalLines2D.toList())
        }, CONFIGURATION_CHANGE_DELAY)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Convert the handle drawables to bitmaps once, they are drawn with canvas.drawBitmap(bitmap, ...)
        cornerDrawable?.let {
            cornerBitmap = BitmapUtils.drawableToBitmap(it)
        }
        edgeDrawable?.let {
            edgeBitmap = BitmapUtils.drawableToBitmap(it)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Recycled bitmaps cannot be drawn again; onAttachedToWindow makes new ones.
        cornerBitmap?.recycle()
        edgeBitmap?.recycle()

        // Release listeners
        editPolygonAnimationEndListener = null
        editPolygonDragListener = null
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        // Keep the default behavior first but grab measured sizes...
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // ...then recalculate rotated bounds & scales immediately.
        onImageSizeUpdated()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // super draws the image and handle views first, so the polygon is painted over them.
        super.dispatchDraw(canvas)

        // Runs every frame. It costs only a size comparison unless the drawable's intrinsic size
        // changed; the initial -1 makes the first drawable trigger it.
        checkWhetherImageSizeUpdated()

        if (_polygon.isNotEmpty()) {
            canvas.save()
            // Adjust view bounds.
            canvas.translate(offsetX, offsetY)

            // Edges lying on a detected line use paintOnLine.
            fun Canvas.drawLine(edge: PolygonViewHelper.Edge) =
                drawLine(
                    edge.pointA.x,
                    edge.pointA.y,
                    edge.pointB.x,
                    edge.pointB.y,
                    if (edge.isDetectedLine) paintOnLine else paint,
                )

            for (edge in edges) {
                canvas.drawLine(edge)
            }

            // While a corner is dragged, only its handle and the magnifier are drawn. While an
            // edge is dragged, only its handle is drawn. Otherwise all handles are drawn.
            selectedCorner?.let {
                drawHandle(canvas, it, cornerBitmap, 0f)

                canvas.save()
                canvas.translate(-offsetX, -offsetY)
                // The magnifier takes coordinates normalised to the image area: the view size
                // minus both offsets.
                magnifierView?.drawMagnifier(
                    PointF(
                        PolygonHelper.imageToNormalizedCoordinates(
                            selectedCorner!!.x,
                            width - 2 * offsetX,
                        ),
                        PolygonHelper.imageToNormalizedCoordinates(
                            selectedCorner!!.y,
                            height - 2 * offsetY,
                        ),
                    ),
                )
                canvas.restore()
            } ?: run {
                selectedEdge?.let {
                    drawHandle(canvas, it.getHandle(), edgeBitmap, it.getAngleInDegrees())
                } ?: run {
                    // Edge handles
                    for (edge in edges) {
                        drawHandle(canvas, edge.getHandle(), edgeBitmap, edge.getAngleInDegrees())
                    }
                    // Corner handles
                    for (index in corners.indices) {
                        drawHandle(canvas, corners[index], cornerBitmap, 0f)
                    }

                    // Magnifier for the corner that is moved with the keyboard.
                    getEditingCorner()?.let {
                        magnifierView?.let { view ->
                            canvas.save()
                            canvas.translate(-offsetX, -offsetY)
                            view.drawMagnifier(
                                PointF(
                                    PolygonHelper.imageToNormalizedCoordinates(
                                        it.x,
                                        width - 2 * offsetX,
                                    ),
                                    PolygonHelper.imageToNormalizedCoordinates(
                                        it.y,
                                        height - 2 * offsetY,
                                    ),
                                ),
                            )
                            canvas.restore()
                        }
                    }
                }
            }

            canvas.restore()
        }
    }

    fun getDrawable(): Drawable = imageView.drawable

    fun setImageBitmap(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    fun getPolygon(): List<PointF> {
        // On an empty polygon the helper is skipped and the empty list is returned.
        if (corners.isNotEmpty() && _polygon.isNotEmpty()) {
            polygonHelper.getPolygonFromDrawingPolygon(
                corners,
                _polygon,
            )
        }
        return _polygon
    }

    fun setPolygon(newPolygon: List<PointF>) {
        // post runs on the UI thread after messages already queued, so this method may be called
        // from any thread.
        post {
            setPolygonSync(newPolygon)
        }
    }

    // Must be called on the main thread!
    private fun setPolygonSync(newPolygon: List<PointF>) {
        // An empty polygon is ignored and the previous one stays in place.
        if (newPolygon.isEmpty()) return

        // Stored as fresh PointFs, so later changes by the caller do not reach _polygon.
        _polygon = newPolygon.map { PointF(it.x, it.y) }

        if (corners.isNotEmpty()) {
            polygonHelper.getDrawingPolygon(newPolygon, corners)
        }

        checkPolygonSelection()

        // Without lines, nothing can snap or be recoloured, and the edges already hold the corner
        // objects.
        if (verticalLines.isNotEmpty() || horizontalLines.isNotEmpty()) {
            updateEdges()
            recolorLinesOnNewPolygonValue()
        }

        applySystemGestureExclusions()

        updateCornerHandlePositions()

        invalidate()
    }

    fun setLines(
        horizontalLines: List<LineSegmentFloat>,
        verticalLines: List<LineSegmentFloat>,
    ) {
        post {
            setLinesSync(horizontalLines, verticalLines)
        }
    }

    // Must be called on the main thread!
    private fun setLinesSync(
        horizontalLines: List<LineSegmentFloat>,
        verticalLines: List<LineSegmentFloat>,
    ) {
        _verticalLines2D.clear()
        _verticalLines2D.addAll(verticalLines)

        _horizontalLines2D.clear()
        _horizontalLines2D.addAll(horizontalLines)

        this.horizontalLines2D.clear()
        // Points are copied so later changes to the caller's PointFs cannot move the stored lines.
        val horizontalLinesSafe =
            horizontalLines.map { (start, end) ->
                LineSegmentFloat(PointF(start.x, start.y), PointF(end.x, end.y))
            }

        // The copies are scaled to drawing coordinates in place. The 2D lists hold them for
        // snapping; the Line objects below are built from them for distance checks.
        this.horizontalLines2D.addAll(
            polygonHelper.scaleLines(horizontalLinesSafe),
        )

        this.horizontalLines.clear()
        for ((pointA, pointB) in horizontalLinesSafe) {
            this.horizontalLines.add(PolygonViewHelper.Line().apply { calculateLine(pointA, pointB) })
        }

        this.verticalLines2D.clear()
        val verticalLinesSafe =
            verticalLines.map { (start, end) ->
                LineSegmentFloat(PointF(start.x, start.y), PointF(end.x, end.y))
            }

        this.verticalLines2D.addAll(
            polygonHelper.scaleLines(verticalLinesSafe),
        )

        this.verticalLines.clear()
        for ((pointA, pointB) in verticalLinesSafe) {
            this.verticalLines.add(PolygonViewHelper.Line().apply { calculateLine(pointA, pointB) })
        }

        // According to line collection new polygon must be recalculated
        updateEdges()
        recolorLinesOnNewPolygonValue()
        invalidate()
    }

    /** Rotates the view to the given [rotation] value without animation. */
    override fun setRotation(rotation: Float) {
        rotateInternalTo(rotation, animate = false)
    }

    fun setRotationAnimated(rotation: Float) = rotateInternalTo(rotation, animate = true)

    fun setMagnifier(magnifier: MagnifierView?) {
        this.magnifierView = magnifier
        invalidate()
    }

    /**
     * Set listener for polygon dragging state.
     *
     * @param editPolygonDragStateListener [EditPolygonDragStateListener] with [EditPolygonDragStateListener.onPolygonDragStateChanged] implementation
     * */
    fun setEditPolygonDragStateListener(editPolygonDragStateListener: EditPolygonDragStateListener?) {
        this.editPolygonDragStateListener = editPolygonDragStateListener
    }

    /**
     * Set listener for the end of rotation animations.
     *
     * @param editPolygonAnimationEndListener [EditPolygonAnimationEndListener] with [EditPolygonAnimationEndListener.onAnimationEnded] implementation
     * */
    fun setEditPolygonAnimationEndListener(editPolygonAnimationEndListener: EditPolygonAnimationEndListener?) {
        this.editPolygonAnimationEndListener = editPolygonAnimationEndListener
    }

    /**
     * Set listener for full polygon selection event.
     *
     * @param editPolygonDragListener [EditPolygonDragListener] with [EditPolygonDragListener.onPolygonSelectedStateChanged] implementation
     * */
    fun setEditPolygonDragListener(editPolygonDragListener: EditPolygonDragListener?) {
        this.editPolygonDragListener = editPolygonDragListener
    }

    /**
     * Set color of polygon edges.
     *
     * @param [color] Int representation of the desired [Color]
     * */
    fun setEdgeColor(color: Int) {
        paint.color = color
    }

    /**
     * Set color of polygon edges over detected lines.
     *
     * @param [color] Int representation of the desired [Color]
     * */
    fun setEdgeColorOnLine(color: Int) {
        paintOnLine.color = color
    }

    /**
     * Set color of the anchor point handles.
     *
     * @param [color] Int representation of the desired [Color]
     * */
    fun setAnchorPointsColor(color: Int) {
        handlePaint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Set stroke width of polygon edges.
     *
     * @param [width] Float value for stroke width in pixels
     * */
    fun setEdgeWidth(width: Float) {
        polygonStrokeWidth = width
        paint.strokeWidth = polygonStrokeWidth
        paintOnLine.strokeWidth = polygonStrokeWidth
    }

    companion object {
        private const val CONFIGURATION_CHANGE_DELAY = 500L
        private const val FULL_POLYGON_THRESHOLD = 0.01
        private const val CORNERS_COUNT = 4
        private const val FULL_CIRCLE = 360
    }

    /** Detects whether image is loaded and recalculates polygon when needed. */
    private fun checkWhetherImageSizeUpdated() {
        imageView.drawable?.let { drawable ->
            if (drawable.intrinsicWidth != lastKnownImageWidth ||
                drawable.intrinsicHeight != lastKnownImageHeight
            ) {
                lastKnownImageWidth = drawable.intrinsicWidth
                lastKnownImageHeight = drawable.intrinsicHeight
                onImageSizeUpdated()
            }
        }
    }

    /** Updates polygon paddings, recalculates scaling factors and translates polygon if needed. */
    private fun onImageSizeUpdated() {
        imageView.drawable?.let { drawable ->
            offsetX = 0f
            offsetY = 0f
            imageView.imageMatrix.getValues(imageMatrix)

            val imageWidth = drawable.intrinsicWidth
            val imageHeight = drawable.intrinsicHeight

            val imageBounds =
                RectF(
                    0f,
                    0f,
                    imageWidth.toFloat() * scaleX,
                    imageHeight.toFloat() * scaleY,
                )

            // The image is aspectFit, so one side will definitely touch the bounds after scaling.
            scalePortrait = fitRectToView(this, 0f, imageBounds) * scaleX
            // Must run after the 0° call. fitRectToView rotates imageBounds in place through
            // mapRect; a 0° rotation leaves it unchanged, so this call still starts from the
            // upright size.
            scaleLandscape = fitRectToView(this, 90f, imageBounds) * scaleY

            // Check paddings to align screen corners and image.
            if (scalePortrait * imageWidth < width) {
                // Centres the image horizontally; shr 1 halves. A 1080 px wide view showing 1000
                // px at 0.9 is 900 px wide, giving offsetX 90.
                offsetX = ((width - (imageWidth * scalePortrait).toInt()) shr 1).toFloat()
            }

            if (scalePortrait * imageHeight < height) {
                offsetY = ((height - (imageHeight * scalePortrait).toInt()) shr 1).toFloat()
            }

            // Uses the absolute portrait scale, so it must run before scalePortrait is reset to 1
            // below.
            polygonHelper.setImageSize(
                ceil(imageWidth.toDouble() * scalePortrait).toInt(),
                ceil(imageHeight.toDouble() * scalePortrait).toInt(),
            )
            // Keep the landscape scale relative to the portrait scale.
            scaleLandscape /= scalePortrait
            // Example: fits of 0.5 upright and 0.3 sideways leave scaleLandscape at 0.6, the view
            // scale to use when turned sideways compared with upright.
            scalePortrait = 1f

            // Float % keeps the sign of the dividend, so abs makes -90 and -270 match like 90
            // and 270.
            if (abs((this.rotation / 90) % 2) == 1f) {
                scaleX = scaleLandscape
                scaleY = scaleLandscape
            }

            if (_polygon.isNotEmpty()) {
                // Re-maps the stored polygon into drawing coordinates for the new size. Before any
                // polygon is set, corners stay where they are.
                polygonHelper.getDrawingPolygon(_polygon, corners)
            }

            updateCornerHandlePositions()
        }
    }

    /** Scales and rotates image bounds to resulting polygon fill all available space. */
    private fun fitRectToView(
        view: View,
        rotation: Float,
        imageBounds: RectF,
    ): Float {
        // Use measured sizes before the first layout pass.
        val measuredWidth = if (view.width != 0) view.width else view.measuredWidth
        val measuredHeight = if (view.height != 0) view.height else view.measuredHeight

        // View bounds.
        val viewBounds =
            RectF(
                0f,
                0f,
                (measuredWidth - view.paddingLeft - view.paddingRight).toFloat(),
                (measuredHeight - view.paddingBottom - view.paddingTop).toFloat(),
            )

        // Rotate the image bounds relative to the center.
        Matrix()
            .also {
                // mapRect writes the rotated bounding box back into imageBounds, so the caller's
                // rect changes. At 90°, 2000x1000 becomes 1000x2000 around the same centre.
                it.setRotate(
                    rotation,
                    imageBounds.centerX(),
                    imageBounds.centerY(),
                )
            }.mapRect(imageBounds)

        // FILL gives separate x and y factors; the smaller one is the aspect-fit scale. Fitting
        // 2000x1000 into 1000x1000 gives 0.5 and 1.0, so 0.5.
        return Matrix()
            .let { matrix ->
                matrix.setRectToRect(imageBounds, viewBounds, Matrix.ScaleToFit.FILL)
                FloatArray(9)
                    .also { matrix.getValues(it) }
                    .let { floatArray ->
                        // Take the smallest dst / src factor to apply it for both dimensions.
                        min(floatArray[Matrix.MSCALE_X], floatArray[Matrix.MSCALE_Y])
                    }
            }
    }

    private fun recolorLinesOnNewPolygonValue() {
        for (edge in edges) {
            val (closestLine, distance) =
                findClosestEdge(
                    edge,
                    edge.getHandle(),
                )

            // Distance is measured from the edge handle to the nearest line of the same
            // orientation.
            edge.isDetectedLine = closestLine != null && distance < magneticLineTreshold
        }
    }

    /** Updates drawing polygon, finds points intersections and accomplishes its sorting. */
    private fun ensureNoPolygonIntersection() {
        // The median is the reference point for sorting the corners by angle.
        calculateMedian()

        // Edges only need to be updated if the corners were reordered.
        if (ensureCornersOrder()) {
            ensureEdgesOrder()
        }
    }

    /** Ensures that corners list is sorted according to their location. Returns whether the order changed. */
    private fun ensureCornersOrder(): Boolean {
        // The comparator reads medianX and medianY on every comparison, so calculateMedian must
        // run first. Four points go in and four come out, so the queue is empty again for the next
        // call.
        pointsQueue.addAll(corners)
        var reordered = false
        for (i in 0 until CORNERS_COUNT) {
            val point = pointsQueue.remove()
            // PointF equality compares coordinates, so this marks a change only when a different
            // point lands at index i.
            if (point != corners[i]) {
                reordered = true
            }
            // The same PointF objects are only reordered, never replaced. selectedCorner and the
            // edges keep pointing at the point the finger drags, whatever its new index.
            corners[i] = point
        }
        return reordered
    }

    /** Reassigns the edge end points after the corners were reordered. */
    private fun ensureEdgesOrder() {
        // Edge i goes from p[i] to p[(i + 1) % 4]; its far points are p[(i + 3) % 4] and p[(i + 2) % 4].
        for ((i, edge) in edges.withIndex()) {
            edge.pointA = corners[i]
            edge.pointB = corners[(i + 1) % CORNERS_COUNT]
            edge.pointFarA = corners[(i + (CORNERS_COUNT - 1)) % CORNERS_COUNT]
            edge.pointFarB = corners[(i + 2) % CORNERS_COUNT]
        }
    }

    /** Calculates the median of the corners. */
    private fun calculateMedian() {
        val centerPoint =
            corners.fold(PointF(), { sum, point ->
                sum.x += point.x
                sum.y += point.y
                sum
            })

        // Arithmetic mean. Corners (0,0), (100,0), (100,50), (0,50) give (50,25).
        medianX = centerPoint.x / corners.size
        medianY = centerPoint.y / corners.size
    }

    /** Rebuilds [edges] from consecutive [corners]. */
    private fun updateEdges() {
        // Each Edge holds the PointF objects from corners, not copies. Moving a corner moves the
        // edges that touch it, and moving an edge end moves the corner.
        edges.clear()

        for (i in corners.indices) {
            PolygonViewHelper.Edge().apply {
                pointA = corners[i]
                pointB = corners[(i + 1) % CORNERS_COUNT]
                pointFarA = corners[(i + (CORNERS_COUNT - 1)) % CORNERS_COUNT]
                pointFarB = corners[(i + 2) % CORNERS_COUNT]
            }.also { edges.add(it) }
        }
    }

    /** Draws handle. */
    private fun drawHandle(
        canvas: Canvas,
        pointF: PointF,
        handle: Bitmap?,
        angle: Float,
    ) {
        handle?.let {
            canvas.save()
            if (angle != 0f) {
                canvas.rotate(angle, pointF.x, pointF.y)
            }
            // Undoes the view's own scale so handles keep their bitmap size on screen. At
            // landscape scale 0.6, the bitmap is drawn 1/0.6 ≈ 1.67 times larger.
            val scale = 1 / getRotationScale(rotation, 0f)
            canvas.scale(scale, scale, pointF.x, pointF.y)
            canvas.drawBitmap(
                it,
                pointF.x - (it.width shr 1),
                pointF.y - (it.height shr 1),
                handlePaint,
            )
            canvas.restore()
        }
    }

    /** Restores the selected edge end points saved before the last move. */
    private fun restoreSelectedEdge() {
        selectedEdge?.let {
            it.pointA.set(tmpPointA)
            it.pointB.set(tmpPointB)
            it.edgeLine.calculateLine(
                it.pointA,
                it.pointB,
            )
        }
    }

    /**
     * Applies system gesture exclusion rects for edges and corners.
     * This ensures that swiping from the left or right edges
     * does not trigger system navigation while interacting with the screen edges.
     */
    private fun applySystemGestureExclusions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q is API 29, where systemGestureExclusionRects exists. All corners are listed, but
            // only the handles of vertical edges.
            val rects =
                corners.map { calculateExclusionRectForPoint(it) } +
                    edges
                        .filterNot { it.isHorizontal } // Only vertical edges on left/right screen edges
                        .map { calculateExclusionRectForPoint(it.getHandle()) }

            systemGestureExclusionRects = rects
        }
    }

    /** Creates a system gesture exclusion [Rect] centered on the given [PointF] in local view space. */
    private fun calculateExclusionRectForPoint(point: PointF): Rect {
        // Clamped to the view bounds, so rects near the edges shrink rather than reach outside the
        // view.
        val half = (handleSize / 2).toFloat()
        return Rect(
            (point.x - half + offsetX).toInt().coerceIn(0, width),
            (point.y - half + offsetY).toInt().coerceIn(0, height),
            (point.x + half + offsetX).toInt().coerceIn(0, width),
            (point.y + half + offsetY).toInt().coerceIn(0, height),
        )
    }

    /**
     * Positions the per-corner [CornerHandleView]s over the corners they drive.
     * Hidden while the polygon is not ready yet.
     */
    private fun updateCornerHandlePositions() {
        val half = handleSize / 2f
        cornerHandleViews.forEachIndexed { index, handleView ->
            if (_polygon.isNotEmpty() && index < corners.size) {
                handleView.visibility = VISIBLE
                val corner = corners[index]
                // Follows dispatchDraw: drawing is translated by (offsetX, offsetY), so a corner is drawn at corner+offset.
                handleView.translationX = corner.x + offsetX - half - paddingLeft
                handleView.translationY = corner.y + offsetY - half - paddingTop
            } else {
                handleView.visibility = GONE
            }
        }
        updateCornerHandleFocusLinks()
    }

    /**
     * Wires directional D-pad focus navigation between the corner handles based on the direction
     * in which each neighbouring corner lies. This is re-run whenever the corners move.
     */
    private fun updateCornerHandleFocusLinks() {
        // Without a polygon, the corner positions have no meaning, so the focus links are left as
        // they are.
        if (_polygon.isEmpty()) return
        cornerHandleViews.forEachIndexed { index, handleView ->
            if (index >= corners.size) return@forEachIndexed

            // The two neighbouring corners of the quad.
            val others = intArrayOf((index + (CORNERS_COUNT - 1)) % CORNERS_COUNT, (index + 1) % CORNERS_COUNT)

            var left = View.NO_ID
            var right = View.NO_ID
            var up = View.NO_ID
            var down = View.NO_ID
            for (other in others) {
                val dx = corners[other].x - corners[index].x
                val dy = corners[other].y - corners[index].y
                // Ties go to the horizontal direction. If both neighbours fall in the same
                // direction, the second one overwrites the first.
                if (abs(dx) >= abs(dy)) {
                    if (dx < 0) left = cornerHandleViews[other].id
                    else right = cornerHandleViews[other].id
                } else {
                    if (dy < 0) up = cornerHandleViews[other].id
                    else down = cornerHandleViews[other].id
                }
            }
            handleView.nextFocusLeftId = left
            handleView.nextFocusRightId = right
            handleView.nextFocusUpId = up
            handleView.nextFocusDownId = down
        }
    }

    private fun findClosestEdge(
        edge: PolygonViewHelper.Edge,
        finger: PointF,
    ): Pair<LineSegmentFloat?, Double> {
        var closestLine: LineSegmentFloat? = null
        var minDistance = Double.MAX_VALUE

        // Index i of horizontalLines or verticalLines is paired with index i of the matching 2D
        // list. Both must be built from the same input in the same order.
        if (edge.isHorizontal) {
            for ((index, line) in horizontalLines.withIndex()) {
                val distance = line.getDistanceToPoint(finger)
                if (distance < minDistance) {
                    minDistance = distance
                    closestLine = horizontalLines2D[index]
                }
            }
        } else {
            for ((index, line) in verticalLines.withIndex()) {
                val distance = line.getDistanceToPoint(finger)
                if (distance < minDistance) {
                    minDistance = distance
                    closestLine = verticalLines2D[index]
                }
            }
        }

        return Pair(closestLine, minDistance)
    }

    private fun checkPolygonSelection() {
        val fullPoly = PolygonHelper.getFullPolygon()
        val isFullPolygonSelected =
            if (fullPoly.isEmpty()) {
                true
            } else {
                // Empty fullPolygon counts as selected. Otherwise each of its points needs some
                // polygon corner within FULL_POLYGON_THRESHOLD (0.01) on both axes.
                fullPoly.all { point ->
                    val polygon = getPolygon()
                    polygon.isNotEmpty() &&
                        polygon.any { cornerPoint ->
                            abs(point.x - cornerPoint.x) < FULL_POLYGON_THRESHOLD &&
                                abs(point.y - cornerPoint.y) < FULL_POLYGON_THRESHOLD
                        }
                }
            }

        // Notify the listener when the full polygon selection state changes
        if (fullPolygonSelected != isFullPolygonSelected) {
            // The listener is called before fullPolygonSelected changes, so reading the property
            // inside the callback still gives the old value.
            editPolygonDragListener?.onPolygonSelectedStateChanged(isFullPolygonSelected)
            fullPolygonSelected = isFullPolygonSelected
        }
    }

    // Clamps to the image area in drawing coordinates. With width 1080 and offsetX 90, x stays
    // within 0..900.
    private fun keepInsideView(point: PointF) =
        point.set(
            point.x.coerceIn(0f, width - 2f * offsetX),
            point.y.coerceIn(0f, height - 2f * offsetY),
        )

    /**
     * Moves the given corner by a delta measured in the device's *screen* coordinates (right / down positive).
     * Intended for keyboard and accessibility input: the user perceives the move along the screen axis they pressed
     * rather than along the (possibly rotated) image axis, so the delta is rotated into image coordinates first. Also
     * emulates the drag-state toggle that touch input produces so listeners and exclusion rects stay consistent.
     */
    internal fun moveCornerByScreenDelta(
        cornerIdx: Int,
        screenDx: Float,
        screenDy: Float,
    ) {
        // Out-of-range indexes, and moves before a polygon is set, are ignored.
        if (cornerIdx < 0 || cornerIdx >= corners.size || _polygon.isEmpty()) return
        // Screen -> image coordinates: rotate by the last target rotation of the view.
        val radians = Math.toRadians(lastTargetRotation.toDouble())
        val cosA = cos(radians).toFloat()
        val sinA = sin(radians).toFloat()
        // Rotates the screen delta by minus the view rotation. At 90°, a right press (step, 0)
        // becomes (0, -step): up in image space, which appears as right on the turned view.
        val dx = screenDx * cosA + screenDy * sinA
        val dy = -screenDx * sinA + screenDy * cosA

        val point = corners[cornerIdx]
        point.x += dx
        point.y += dy
        keepInsideView(point)
        ensureNoPolygonIntersection()
        checkPolygonSelection()
        // Emulate the touch lifecycle so listeners fire and exclusion rects are refreshed.
        editPolygonDragStateListener?.onPolygonDragStateChanged(true)
        applySystemGestureExclusions()
        updateCornerHandlePositions()
        invalidate()
        editPolygonDragStateListener?.onPolygonDragStateChanged(false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isPointsDraggable) {
            // Touches are still consumed while dragging is off. Keyboard and accessibility moves
            // do not check this flag.
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val half = handleSize shr 1

                // A handleSize square centred on the finger, in drawing coordinates. Corners and
                // edge handles inside it can be picked.
                touchRect.set(
                    event.x - offsetX - half,
                    event.y - offsetY - half,
                    event.x - offsetX + half,
                    event.y - offsetY + half,
                )

                // Corners are tested before edge handles, so a corner wins where the two overlap.
                corners.find { pointF ->
                    touchRect.contains(
                        pointF.x,
                        pointF.y,
                    )
                }?.let {
                    selectedCorner = it
                    invalidate()
                    editPolygonDragStateListener?.onPolygonDragStateChanged(true)
                    return true
                }

                edges.find { edge ->
                    edge.getHandle().let { edgeHandle ->
                        touchRect.contains(
                            edgeHandle.x,
                            edgeHandle.y,
                        )
                    }
                }?.let { edge ->
                    edge.apply {
                        selectedEdge = this
                        prevX = event.x
                        prevY = event.y

                        // Neighbour lines are fixed once at touch-down. Their far points do not
                        // move during an edge drag.
                        lineA.calculateLine(pointA, pointFarA)
                        lineB.calculateLine(pointB, pointFarB)

                        finger.set(getHandle())
                    }

                    invalidate()
                    editPolygonDragStateListener?.onPolygonDragStateChanged(true)

                    return true
                }

                // Returning false on ACTION_DOWN means this view receives no further events of the
                // gesture.
                return false
            }

            MotionEvent.ACTION_MOVE -> {
                selectedCorner?.let {
                    it.set(event.x - offsetX, event.y - offsetY)
                    keepInsideView(it)
                    ensureNoPolygonIntersection()
                    invalidate()
                } ?: selectedEdge?.let {
                    // The edge follows the finger, or snaps to a detected line
                    // when the finger is within the magnetic threshold of it.

                    val dx = event.x - it.prevX
                    val dy = event.y - it.prevY

                    // finger adds up the raw motion from the touch-down position, while the edge
                    // itself may have snapped away from it.
                    finger.offset(dx, dy)
                    // Saves the ends so restoreSelectedEdge can undo this step if an intersection
                    // fails.
                    tmpPointA.set(it.pointA)
                    tmpPointB.set(it.pointB)

                    val (closestLine, minDistance) = findClosestEdge(it, finger)
                    // Snapping copies the line's end points by value; the stored lines are never
                    // shared with the edge.
                    if (closestLine != null && minDistance < magneticLineTreshold) {
                        it.pointA.set(closestLine.start)
                        it.pointB.set(closestLine.end)
                        it.isDetectedLine = true
                    } else {
                        it.isDetectedLine = false
                        // Moves the edge rigidly so its handle lands on the finger.
                        val edgeHandle = it.getHandle()

                        val dFingerToHandleX = finger.x - edgeHandle.x
                        val dFingerToHandleY = finger.y - edgeHandle.y

                        it.pointA.offset(dFingerToHandleX, dFingerToHandleY)
                        it.pointB.offset(dFingerToHandleX, dFingerToHandleY)
                    }

                    it.edgeLine.calculateLine(it.pointA, it.pointB)

                    // Intersecting with lineA slides pointA along the neighbouring edge toward
                    // pointFarA, keeping the other edge straight.
                    val intersectionLineX =
                        it.edgeLine.getIntersectionPoint(
                            it.lineA,
                        )

                    // NaN means the lines are parallel. The edge is put back, and false leaves
                    // this move unhandled.
                    if (java.lang.Float.isNaN(intersectionLineX.x) ||
                        java.lang.Float.isNaN(intersectionLineX.y)
                    ) {
                        restoreSelectedEdge()
                        return false
                    }

                    it.pointA.set(intersectionLineX)

                    val intersectionLineY =
                        it.edgeLine.getIntersectionPoint(
                            it.lineB,
                        )

                    if (java.lang.Float.isNaN(intersectionLineY.x) ||
                        java.lang.Float.isNaN(intersectionLineY.y)
                    ) {
                        restoreSelectedEdge()
                        return false
                    }

                    it.pointB.set(intersectionLineY)

                    keepInsideView(it.pointA)
                    keepInsideView(it.pointB)

                    it.prevX = event.x
                    it.prevY = event.y

                    invalidate()
                }

                checkPolygonSelection()

                updateCornerHandlePositions()

                return true
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Clearing both selections brings back the full set of handles on the next draw.
                selectedCorner = null
                selectedEdge = null
                magnifierView?.eraseMagnifier()
                editPolygonDragStateListener?.onPolygonDragStateChanged(false)

                // Re-apply system gesture exclusions after finger lifts
                applySystemGestureExclusions()

                invalidate()
                return true
            }

            else -> return super.onTouchEvent(event)
        }
    }

    // Steps from the last target, so quick repeated calls add up: two calls from 0 aim for 180.
    fun rotateClockwise() = rotateInternalTo(lastTargetRotation + 90f)

    fun rotateCounterClockwise() = rotateInternalTo(lastTargetRotation - 90f)

    private fun rotateInternalTo(
        targetDegree: Float,
        animate: Boolean = true,
    ) {
        // Keeps the sign of the input: 450 becomes 90 and -450 becomes -90.
        val target = targetDegree % FULL_CIRCLE
        // getRotationScale(rotation, target - rotation) sees rotation + (target - rotation), so
        // the scale depends only on target.
        val targetScale = getRotationScale(rotation, target - rotation)
        // Stored before any animation starts, so rotateClockwise during a running animation steps
        // from the target, not from the angle reached so far.
        lastTargetRotation = target

        val animator = this.animator
        animator?.cancel()

        if (animate.not()) {
            magnifierView?.setImageRotation(target)
            scaleX = targetScale
            scaleY = targetScale
            this.invalidate()
            // super is required here. The setRotation override routes into this method, so calling
            // it would loop.
            super.setRotation(target)
        } else {
            // Shift the current rotation by a full turn so the animation runs towards the normalized target.
            if (targetDegree >= FULL_CIRCLE) {
                // Example: at 270°, rotateClockwise asks for 360. The target becomes 0 and the
                // current rotation is set to -90, so the animation turns +90 instead of -270.
                super.setRotation(rotation - FULL_CIRCLE)
            }

            // Mirror case: at -270°, asking for -360 sets the current rotation to 90, so the
            // animation to 0 turns -90.
            if (targetDegree <= -FULL_CIRCLE) {
                super.setRotation(rotation + FULL_CIRCLE)
            }

            this.animator =
                animate()
                    .rotation(target)
                    .scaleX(targetScale)
                    .scaleY(targetScale)
                    .setListener(
                        object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Sync the magnifier with the final rotation.
                                this@EditPolygonImageView.animator = null
                                magnifierView?.setImageRotation(this@EditPolygonImageView.rotation)
                                editPolygonAnimationEndListener?.onAnimationEnded()
                                invalidate()
                            }
                        },
                    )
            this.animator?.start()
        }
    }

    /** Corner that is currently moved with the keyboard, if any. */
    private fun getEditingCorner(): PointF? =
        cornerHandleViews
            .firstOrNull { it.isEditing }
            ?.let { corners.getOrNull(it.cornerIndex) }

    /** Notified when a rotation animation ends */
    interface EditPolygonAnimationEndListener {
        fun onAnimationEnded()
    }

    /** Notified when polygon dragging starts or stops */
    interface EditPolygonDragStateListener {
        fun onPolygonDragStateChanged(isDragging: Boolean)
    }

    /**
     * Notified when the polygon starts or stops covering the full image
     */
    interface EditPolygonDragListener {
        fun onPolygonSelectedStateChanged(isFullPolygonSelected: Boolean)
    }
}
