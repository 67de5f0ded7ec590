package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import io.gallero.sdk.camera.CameraPreviewMode
import io.gallero.sdk.camera.CameraViewType
import io.gallero.sdk.camera.GalleroCameraViewConfigurationProvider
import io.gallero.sdk.docscanning.R
import io.gallero.sdk.image.ImageRef
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * Stand-in for the device camera, which this host doesn't have. While the preview runs it shows,
 * and hands to [frameHandler] as a frame every FRAME_INTERVAL_MS (on a thread of its own, as a camera's analyzer), the picture of the mock camera
 * (GalleroCameraViewConfigurationProvider's Mock type); without one it shows black and gives
 * no frames. Without a [previewMode] it shows the picture fitted and centred and hands on the whole
 * picture; with one it shows it so (FILL_IN fills the view, FIT_IN fits it) and hands on what it
 * shows, the picture cropped to the view or with the bars around it, as a device's frames cover
 * its preview.
 */
class GalleroCameraWrapper(context: Context) : FrameLayout(context) {
    var stopCameraOnDetach = true
    var frameHandler: ((ImageRef) -> Unit)? = null
    private val preview = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
    private var previewRunning = false
    private val analyzer = Executors.newSingleThreadExecutor { Thread(it, "camera-analyzer").apply { isDaemon = true } }
    private val analyzing = AtomicBoolean(false)

    /** How the picture is shown and framed; null for the scanner views' fitted picture and whole frames. */
    var previewMode: CameraPreviewMode? = null
        set(value) {
            field = value
            preview.scaleType = if (value == CameraPreviewMode.FILL_IN) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        }

    private val picture
        get() = (GalleroCameraViewConfigurationProvider.cameraViewType as? CameraViewType.Mock)?.picture

    private val nextFrame = object : Runnable {
        override fun run() {
            if (!previewRunning) return
            // As a camera's analyzer, frames are handled off the main thread, one at a time; a
            // frame that comes while the last is still being handled is dropped.
            // With a preview mode, a frame is what the view shows: the view's area in the picture's pixels.
            val shown = previewMode?.let { RectF(0f, 0f, width.toFloat(), height.toFloat()).also { Matrix().apply { preview.imageMatrix.invert(this) }.mapRect(it) } }
            picture?.takeIf { shown?.isEmpty != true && analyzing.compareAndSet(false, true) }?.let { bitmap ->
                analyzer.execute {
                    try {
                        ImageRef.fromBitmap(shown?.let { bitmap.within(it) } ?: bitmap).use { frameHandler?.invoke(it) }
                    } finally {
                        analyzing.set(false)
                    }
                }
            }
            postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    init {
        id = R.id.gallero_camera_view
        setBackgroundColor(Color.BLACK)
        addView(preview, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun startPreview() {
        previewRunning = true
        preview.setImageBitmap(picture)
        removeCallbacks(nextFrame)
        post(nextFrame)
    }

    fun stopPreview() {
        previewRunning = false
        removeCallbacks(nextFrame)
    }

    /** Where the picture is shown in this view; empty without one. */
    val pictureBounds: RectF
        get() = RectF(preview.drawable?.bounds).also { preview.imageMatrix.mapRect(it) }

    /** The picture the camera takes now, or null when there is no camera. */
    fun takePicture(): ImageRef? = picture?.let { ImageRef.fromBitmap(it) }

    override fun onDetachedFromWindow() {
        if (stopCameraOnDetach) stopPreview()
        super.onDetachedFromWindow()
    }

    /** The [area] of this picture, black where it lies outside it. */
    private fun Bitmap.within(area: RectF): Bitmap =
        Bitmap.createBitmap(area.width().roundToInt(), area.height().roundToInt(), Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply { drawColor(Color.BLACK); drawBitmap(this@within, -area.left, -area.top, null) }
        }

    private companion object {
        const val FRAME_INTERVAL_MS = 500L
    }
}
