/*
 * Turns drawables into bitmaps and shrinks bitmaps to fit a bounding box; both methods are
 * stateless and independent of each other.
 */
package io.gallero.sdk.util.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import kotlin.math.min

object BitmapUtils {
    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // each side is coerced to at least 1 pixel.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /** Scales [bitmap] down, keeping its aspect ratio, to fit [maxWidth] x [maxHeight]; a fitting bitmap is returned as it is. */
    @JvmStatic
    fun scaleIfNeeded(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        if (bitmap.width <= maxWidth && bitmap.height <= maxHeight) return bitmap
        // The smaller ratio wins so both sides fit: a 2000x1000 bitmap into 1000x1000 gives
        // min(0.5, 1.0) = 0.5, so 1000x500.
        val scale = min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
        )
    }
}
