/*
 * Stacks a camera preview and a finder, runs a barcode scanner on each camera frame while frame
 * processing is on, and keeps the barcodes from the last successful scan. The controller objects
 * act on this view's own state: preview, frame processing, finder look and overlay visibility.
 * With the overlay on, dispatchDraw paints each barcode's outline and label over the children, and
 * onTouchEvent hands the barcode under a lifted finger to the select callback.
 * initScanningBehavior installs the frame handler that does the scanning.
 */
package io.gallero.sdk.barcode.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScanner
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.camera.CameraModule
import io.gallero.sdk.camera.ZoomRange
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.ui.camera.FinderView
import io.gallero.sdk.ui.camera.GalleroCameraWrapper

/**
 * Barcode scanning over the camera: runs the scanner on each frame, hands on the barcodes found
 * and, with the selection overlay on, outlines them and hands on the one tapped. The camera is
 * [GalleroCameraWrapper], the device's stand-in; its settings are kept for a real camera.
 */
class BarcodeScannerView(context: Context) : FrameLayout(context) {
    private val camera = GalleroCameraWrapper(context)
    private val finder = FinderView(context)
    /**
     * Read per frame; while false, frames still arrive but the scanner is skipped and the barcode
     * list is kept.
     */
    private var frameProcessing = true
    /**
     * Shared by drawing and tap hit-testing; only a successful scan replaces it.
     */
    private var barcodes: List<BarcodeItem> = emptyList()
    private var overlayEnabled = false
    private var onSelect: (BarcodeItem) -> Unit = {}
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * 14 scaled by density: 28 px at density 2.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * resources.displayMetrics.density }

    /** How the overlay draws a barcode: outline, fill and text colours and the text. */
    var itemStyle: (BarcodeItem) -> ItemStyle = { ItemStyle(Color.GREEN, Color.TRANSPARENT, Color.WHITE, it.text) }

    class ItemStyle(val strokeColor: Int, val fillColor: Int, val textColor: Int, val text: String?)

    init {
        setWillNotDraw(false)
        /**
         * Added first, so the finder and then the overlay draw over the preview.
         */
        addView(camera, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        addView(finder, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    inner class ViewController {
        fun startPreview() = camera.startPreview()
        fun stopPreview() = camera.stopPreview()
        fun restartPreview() { camera.stopPreview(); camera.startPreview() }
        fun setFrameProcessingEnabled(enabled: Boolean) { frameProcessing = enabled }
        fun useFlash(enabled: Boolean) {}
    }

    /**
     * Defaults: back camera, zoom 1 to 12 at ratio 1, focus distance unlocked.
     */
    class CameraConfiguration {
        var cameraModule = CameraModule.BACK
        var autoFocusOnTouch = true
        var physicalZoomRange = ZoomRange(1f, 12f)
        var physicalZoomRatio = 1f
        var minFocusDistanceLocked = false

        fun lockMinFocusDistance(lock: Boolean) { minFocusDistanceLocked = lock }
    }

    inner class FinderViewController {
        fun setFinderEnabled(enabled: Boolean) = finder.update { finderEnabled = enabled }
        fun setStrokeWidth(width: Int) = finder.update { strokePaint.strokeWidth = width.toFloat() }
        fun setStrokeColor(color: Int) = finder.update { strokePaint.color = color }
        fun setOverlayColor(color: Int) = finder.update { overlayColor = color }
        fun setFinderMinPadding(padding: Int) = finder.update { minPadding = padding }
        fun setFinderInset(left: Int, top: Int, right: Int, bottom: Int) = finder.update { insets = intArrayOf(left, top, right, bottom) }
        fun setRequiredAspectRatios(aspectRatios: List<AspectRatio>) = finder.update { this.aspectRatios = aspectRatios }
    }

    inner class SelectionOverlayController {
        /**
         * invalidate redraws at once, without waiting for the next scan.
         */
        fun setEnabled(enabled: Boolean) { overlayEnabled = enabled; invalidate() }
    }

    val viewController = ViewController()
    val cameraConfiguration = CameraConfiguration()
    val finderViewController = FinderViewController()
    val selectionOverlayController = SelectionOverlayController()

    /** Runs [scanner] on each frame; [onResult] gets what it finds, [onSelect] a tapped barcode. */
    fun initScanningBehavior(scanner: BarcodeScanner, onResult: (BarcodeScannerResult) -> Unit, onSelect: (BarcodeItem) -> Unit) {
        this.onSelect = onSelect
        // Replaces the camera's handler, so a second call swaps the scanner and both callbacks.
        camera.frameHandler = { frame ->
            if (frameProcessing) {
                // A failed run gives null and is skipped; the list is set before invalidate and
                // onResult.
                scanner.run(frame).getOrNull()?.let {
                    barcodes = it.barcodes
                    invalidate()
                    onResult(it)
                }
            }
        }
    }

    private fun BarcodeItem.path() = Path().apply {
        // Normalized corners scale to the view: (0.5, 0.25) in a 400×800 view lands at (200, 200).
        quadNormalized.forEachIndexed { i, p -> if (i == 0) moveTo(p.x * width, p.y * height) else lineTo(p.x * width, p.y * height) }
        close()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!overlayEnabled) return
        for (item in barcodes) {
            val style = itemStyle(item)
            val path = item.path()
            // Fill first, so the outline stays visible over it.
            canvas.drawPath(path, fillPaint.apply { color = style.fillColor })
            canvas.drawPath(path, strokePaint.apply { color = style.strokeColor })
            style.text?.let {
                val p = item.quadNormalized.first()
                // Raising the baseline by the descent makes the text's lowest point end at the
                // first corner.
                canvas.drawText(it, p.x * width, p.y * height - textPaint.descent(), textPaint.apply { color = style.textColor })
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Disabled: false, touch unhandled. Enabled: true for every event, which keeps the gesture
        // coming until the up event.
        if (!overlayEnabled || event.action != MotionEvent.ACTION_UP) return overlayEnabled
        // setPath needs a clip region; the view bounds trim outlines past its edges.
        val clip = Region(0, 0, width, height)
        // List order decides between overlapping outlines; a tap on none selects nothing but is
        // still consumed.
        barcodes.firstOrNull { item ->
            Region().apply { setPath(item.path(), clip) }.contains(event.x.toInt(), event.y.toInt())
        }?.let(onSelect)
        return true
    }
}
