package io.gallero.sdk.ui.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import io.gallero.sdk.geometry.AspectRatio
import kotlin.math.min

/**
 * The finder over a camera: a frame of the first required aspect ratio, as large as the view
 * allows within the insets and the minimum padding, with the rest of the view covered by the
 * overlay colour.
 */
class FinderView(context: Context) : View(context) {
    var finderEnabled = false
    var overlayColor = 0
    var minPadding = 0
    var insets = intArrayOf(0, 0, 0, 0)
    var aspectRatios: List<AspectRatio> = emptyList()
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** Applies [change] and draws again. */
    fun update(change: FinderView.() -> Unit) {
        change()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!finderEnabled) return
        val ratio = aspectRatios.firstOrNull() ?: AspectRatio()
        val (left, top, right, bottom) = insets.map { maxOf(it, minPadding).toFloat() }
        val scale = min((width - left - right) / ratio.width.toFloat(), (height - top - bottom) / ratio.height.toFloat())
        val w = ratio.width.toFloat() * scale
        val h = ratio.height.toFloat() * scale
        val x = left + (width - left - right - w) / 2
        val y = top + (height - top - bottom - h) / 2
        val finder = RectF(x, y, x + w, y + h)
        canvas.save()
        canvas.clipOutRect(finder)
        canvas.drawColor(overlayColor)
        canvas.restore()
        canvas.drawRect(finder, strokePaint)
    }
}
