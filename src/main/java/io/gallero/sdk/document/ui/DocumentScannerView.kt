/*
 * Shows the camera picture with a finder over it and outlines the document the scanner finds in
 * each frame. initScanningBehavior installs a frame handler that runs the scanner, keeps the
 * polygon and whether its status is OK, redraws the view and passes the result on. dispatchDraw
 * then scales the polygon onto the area where the picture is shown. The three controller objects
 * change the finder, the polygon's look and the camera, and several of their setters do nothing.
 * initCamera only starts the preview; no frame is scanned until initScanningBehavior has run.
 */
package io.gallero.sdk.document.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.ViewGroup
import android.widget.FrameLayout
import io.gallero.common.Result
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CaptureInfo
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.FinderView
import io.gallero.sdk.ui.camera.GalleroCameraWrapper

/**
 * Document scanning over the camera: runs the scanner on each frame, draws the detected polygon
 * and the finder, and takes pictures. The camera is [GalleroCameraWrapper], the device's
 * stand-in; the polygon is drawn over its picture where the picture is shown.
 */
class DocumentScannerView(context: Context) : FrameLayout(context) {
    private val camera = GalleroCameraWrapper(context)
    private var scanner: DocumentScanner? = null
    private var callback: IDocumentScannerViewCallback? = null
    /**
     * When false, frames are skipped and the last polygon stays on screen.
     */
    private var frameProcessing = true
    /**
     * Normalized points from the scanner; dispatchDraw scales them by the shown picture's width
     * and height.
     */
    private var polygon: List<PointF> = emptyList()
    private var polygonOk = false
    private var polygonVisible = true
    private val finder = FinderView(context)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * Index 0 holds the color for a status other than OK, and index 1 the color for OK. A value of
     * 0 is fully transparent, so nothing shows until colors are set.
     */
    private var strokeColors = intArrayOf(0, 0)
    private var fillColors = intArrayOf(0, 0)

    init {
        setWillNotDraw(false)
        // Camera first, finder second: children draw in order, so the finder lies over the
        // picture, and the polygon, drawn after the children, lies over both.
        addView(camera, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(finder, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    val viewController = object : IDocumentScannerViewController {
        override fun setFrameProcessingEnabled(enabled: Boolean) { frameProcessing = enabled }
        // Flash requests are ignored.
        override fun useFlash(enabled: Boolean) {}
        override fun startPreview() = camera.startPreview()
        override fun stopPreview() = camera.stopPreview()
        override fun restartPreview() { camera.stopPreview(); camera.startPreview() }
        override fun takePicture(acquireFocus: Boolean) {
            // A null from takePicture ends the call before the callback hears of anything.
            val image = camera.takePicture() ?: return
            callback?.onPictureTaken(image, CaptureInfo(false))
        }
        // The stand-in camera takes pictures only when asked: it does no auto-snapping.
        override fun setAutoSnappingEnabled(enabled: Boolean) {}
        override fun setAutoSnappingSensitivity(sensitivity: Float) {}
        override fun setAutoSnappingDelay(seconds: Double) {}
    }

    val finderViewController = object : IDocumentFinderViewController {
        override fun setFinderEnabled(enabled: Boolean) = finder.update { finderEnabled = enabled }
        override fun setStrokeWidth(width: Int) = finder.update { strokePaint.strokeWidth = width.toFloat() }
        override fun setStrokeColor(color: Int) = finder.update { strokePaint.color = color }
        override fun setOverlayColor(color: Int) = finder.update { overlayColor = color }
        override fun setFinderMinPadding(padding: Int) = finder.update { minPadding = padding }
        override fun setFinderCornerRadius(radius: Int) = finder.update { strokePaint.pathEffect = CornerPathEffect(radius.toFloat()) }
        override fun setRequiredAspectRatios(aspectRatios: List<AspectRatio>) = finder.update { this.aspectRatios = aspectRatios }
    }

    val polygonConfiguration = object : IDocumentScannerPolygonViewController {
        override fun setPolygonViewVisible(visible: Boolean) = update { polygonVisible = visible }
        override fun setPolygonStrokeWidth(width: Int) = update { strokePaint.strokeWidth = width.toFloat() }
        // One CornerPathEffect serves both paints, so the fill and the outline round their corners
        // alike.
        override fun setPolygonCornerRadius(radius: Int) = update {
            CornerPathEffect(radius.toFloat()).let { strokePaint.pathEffect = it; fillPaint.pathEffect = it }
        }
        override fun setPolygonStrokeColor(color: Int) = update { strokeColors[0] = color }
        override fun setPolygonStrokeColorOK(color: Int) = update { strokeColors[1] = color }
        override fun setPolygonFillColor(color: Int) = update { fillColors[0] = color }
        override fun setPolygonFillColorOK(color: Int) = update { fillColors[1] = color }
        // The stand-in camera takes pictures only when asked; there is no auto-snapping to show.
        override fun setPolygonAutoSnapProgressEnabled(enabled: Boolean) {}
        override fun setPolygonAutoSnappingProgressStrokeWidth(width: Int) {}
        override fun setPolygonAutoSnappingProgressStrokeColor(color: Int) {}
    }

    // The stand-in camera has one lens, shows the whole picture and takes it as it is.
    val cameraConfiguration = object : IDocumentScannerViewCameraConfiguration {
        override fun setAutoFocusOnTouch(enabled: Boolean) {}
        override fun setCameraModule(cameraModule: CameraModule) {}
        override fun setPreviewMode(mode: CameraPreviewMode) {}
        override fun setForceMaxSnappingQuality(enabled: Boolean) {}
        override fun setForceMaxSnappingSize(enabled: Boolean) {}
    }

    /**
     * Every polygon setting goes through here, so the next draw uses it.
     */
    private fun update(change: () -> Unit) {
        change()
        invalidate()
    }

    fun initCamera() {
        camera.startPreview()
    }

    /**
     * Runs [scanner] on each frame and hands the result to [onFrameResult]; [callback] hears of
     * the camera and of the pictures taken.
     */
    fun initScanningBehavior(
        scanner: DocumentScanner,
        onFrameResult: (Result<DocumentDetectionResult>, ImageRef) -> Boolean,
        callback: IDocumentScannerViewCallback,
    ) {
        this.scanner = scanner
        this.callback = callback
        // Replaces any handler set before, so a second call swaps in the new scanner and callback.
        camera.frameHandler = { frame ->
            if (frameProcessing) {
                // The detection result, failed or not, is what onFrameResult receives along with
                // the frame.
                val result = scanner.run(frame)
                // A failed run gives null here, which clears the polygon and the OK flag.
                result.getOrNull().let {
                    polygon = it?.pointsNormalized.orEmpty()
                    polygonOk = it?.status == DocumentDetectionStatus.OK
                }
                invalidate()
                onFrameResult(result, frame)
            }
        }
        // Called once, right as the behavior is set up.
        callback.onCameraOpen()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // Fewer than three points enclose no area to outline.
        if (!polygonVisible || polygon.size < 3) return
        val path = Path()
        val shown = camera.pictureBounds
        // Example: bounds with left 0 and top 100, 1080 wide and 1440 high, put point (0.5, 0.25)
        // at (540, 460).
        polygon.forEachIndexed { i, p ->
            val x = shown.left + p.x * shown.width()
            val y = shown.top + p.y * shown.height()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        val ok = if (polygonOk) 1 else 0
        // Fill first, then stroke, so the outline stays on top; both paints take the color for the
        // current status on each draw.
        canvas.drawPath(path, fillPaint.apply { color = fillColors[ok] })
        canvas.drawPath(path, strokePaint.apply { color = strokeColors[ok] })
    }
}
