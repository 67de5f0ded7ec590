package io.gallero.sdk.camera

import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import io.gallero.sdk.image.ImageRef

/**
 * Runs a scanner on each preview frame a camera view hands it.
 */
abstract class FrameHandler {

    /**
     * A preview frame: its image, size, clockwise rotation in degrees, the finder area in frame
     * pixels, if the view shows one, the camera it comes from, and whether it is mirrored.
     */
    class Frame(
        val frame: ImageRef,
        val width: Int,
        val height: Int,
        val frameOrientation: Int = 0,
        @get:JvmName("finderRect") val finderRect: Rect? = null,
        val cameraModule: CameraModule = CameraModule.BACK,
        val analyzerFrameMirrored: Boolean = false
    ) {
        /** [finderRect], for callers of the accessor form. */
        fun getFinderRect(): Rect? = finderRect
    }

    /**
     * What part of the frame the camera view hands on.
     */
    sealed class FrameCroppingMode {
        object FullFrame : FrameCroppingMode()
        object SquareToFrameCropping : FrameCroppingMode()
    }

    open fun getFrameCroppingMode(): FrameCroppingMode = FrameCroppingMode.FullFrame

    /**
     * A disabled handler still scans frames, but hands no result on.
     */
    private var enabled = true

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    abstract fun handleFrame(previewFrame: Frame): Boolean

    protected fun processResult(block: () -> Boolean): Boolean = enabled && block()

    /**
     * Maps points normalized to the frame into points normalized to the finder rectangle, after
     * turning them by the frame's orientation.
     */
    fun mapPolygonToPointsArray(
        polygon: List<PointF>,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: RectF
    ): List<PointF> {
        val turned = (frameOrientation / 90) % 2 != 0
        val w = if (turned) height else width
        val h = if (turned) width else height
        return polygon.map { p ->
            val r = when ((frameOrientation % 360 + 360) % 360) {
                90 -> PointF(1f - p.y, p.x)
                180 -> PointF(1f - p.x, 1f - p.y)
                270 -> PointF(p.y, 1f - p.x)
                else -> PointF(p.x, p.y)
            }
            PointF((r.x * w - finderRect.left) / finderRect.width(), (r.y * h - finderRect.top) / finderRect.height())
        }
    }

    /**
     * Maps frame pixels into pixels of the finder rectangle, after turning them by the frame's
     * orientation.
     */
    fun mapPolygonToPointsArray(
        polygon: List<Point>,
        width: Int,
        height: Int,
        frameOrientation: Int,
        finderRect: Rect
    ): List<Point> = mapPolygonToPointsArray(
        polygon.map { PointF(it.x.toFloat() / width, it.y.toFloat() / height) }, width, height, frameOrientation, RectF(finderRect)
    ).map { Point((it.x * finderRect.width()).toInt(), (it.y * finderRect.height()).toInt()) }
}
