/*
 * Draws a circle holding the source view's bitmap at ZOOM times its on-screen size, around the
 * last point given to drawMagnifier, until eraseMagnifier clears it. setupMagnifier must come
 * first. Without a source, or when the source's drawable isn't a BitmapDrawable, onDraw draws
 * nothing. Each setter invalidates, so the next draw uses the new value.
 */
package io.gallero.sdk.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View

/**
 * Shows the image of an [EditPolygonImageView] enlarged around the corner being moved, in a
 * circle at the top left.
 */
class MagnifierView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var source: EditPolygonImageView? = null
    private var point: PointF? = null
    private var imageRotation = 0f
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun setupMagnifier(editPolygonImageView: EditPolygonImageView) {
        source = editPolygonImageView
    }

    /** Centers the magnifier on [normalizedPoint], given in 0..1 of the image. */
    fun drawMagnifier(normalizedPoint: PointF) {
        // Copied, so later changes to the caller's point don't move the magnifier.
        point = PointF(normalizedPoint.x, normalizedPoint.y)
        invalidate()
    }

    fun eraseMagnifier() {
        point = null
        invalidate()
    }

    fun setImageRotation(rotation: Float) {
        imageRotation = rotation
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val p = point ?: return
        val bitmap = (source?.getDrawable() as? BitmapDrawable)?.bitmap ?: return
        val radius = RADIUS_DP * resources.displayMetrics.density
        // Inset by the stroke width so the border isn't cut off at the view's top and left.
        val center = radius + borderPaint.strokeWidth
        // Bitmap pixels per view pixel of the shown image, divided by the zoom.
        val shownWidth = source?.width?.takeIf { it > 0 } ?: bitmap.width
        // At density 2 the radius is 96; a 2000-pixel-wide bitmap shown 1000 wide gives half = 96
        // * 2000 / 1000 / 2 = 96, so 192 bitmap pixels fill the 192-pixel circle.
        val half = radius * bitmap.width / shownWidth / ZOOM
        val x = p.x * bitmap.width
        val y = p.y * bitmap.height
        canvas.save()
        canvas.clipPath(Path().apply { addCircle(center, center, radius, Path.Direction.CW) })
        canvas.drawColor(Color.BLACK)
        // Rotation goes around the circle's centre, after the clip, so only the picture turns.
        canvas.rotate(imageRotation, center, center)
        canvas.drawBitmap(
            bitmap,
            Rect((x - half).toInt(), (y - half).toInt(), (x + half).toInt(), (y + half).toInt()),
            RectF(center - radius, center - radius, center + radius, center + radius),
            bitmapPaint,
        )
        canvas.restore()
        // Drawn after restore, so the border is neither clipped nor rotated.
        canvas.drawCircle(center, center, radius, borderPaint)
    }

    private companion object {
        const val RADIUS_DP = 48f
        const val ZOOM = 2f
    }
}
