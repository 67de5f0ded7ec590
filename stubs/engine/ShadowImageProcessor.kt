/*
 * Stand-in for the native engine (see README, "Stand-ins"): the image processor's natives. Rotate,
 * resize, the four-corner perspective crop and the filters are computed on the pool's bitmaps;
 * each result is a new image in the pool.
 */
package engine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imageprocessing.CustomBinarizationFilter
import io.gallero.sdk.imageprocessing.GalleroBinarizationFilter
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.imageprocessing.WhiteBlackPointFilter
import kotlin.math.hypot
import kotlin.math.roundToInt
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkImageProcessor::class)
class ShadowImageProcessor {

    @field:RealObject
    lateinit var processor: GalleroSdkImageProcessor

    @Implementation
    fun initNative(): Result<Unit> {
        setNativeImplPtr(processor, 1L)
        return Result.Success.UNIT
    }

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun rotateNative(image: ImageRef, rotation: ImageRotation): Result<ImageRef> = process(image) { ImagePool.rotate(it, rotation) }

    /** Scales the image so that its longest side becomes size. */
    @Implementation
    fun resizeNative(image: ImageRef, size: Int): Result<ImageRef> = process(image) {
        val scale = size.toFloat() / maxOf(it.width, it.height)
        Bitmap.createScaledBitmap(it, maxOf(1, (it.width * scale).roundToInt()), maxOf(1, (it.height * scale).roundToInt()), true)
    }

    /** Warps the quadrilateral quad (normalized; top left, top right, bottom right, bottom left) to a rectangle. */
    @Implementation
    fun cropNative(image: ImageRef, quad: List<PointF>): Result<ImageRef> {
        if (quad.size != 4) return Result.InvalidArgumentError("A crop needs 4 corners, not ${quad.size}")
        return process(image) { bitmap ->
            val corners = quad.map { PointF(it.x * bitmap.width, it.y * bitmap.height) }
            fun distance(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)
            val width = maxOf(1, ((distance(corners[0], corners[1]) + distance(corners[3], corners[2])) / 2).roundToInt())
            val height = maxOf(1, ((distance(corners[0], corners[3]) + distance(corners[1], corners[2])) / 2).roundToInt())
            val matrix = Matrix()
            matrix.setPolyToPoly(
                corners.flatMap { listOf(it.x, it.y) }.toFloatArray(), 0,
                floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat()), 0, 4
            )
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                Canvas(it).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
            }
        }
    }

    @Implementation
    fun applyFilterNative(image: ImageRef, filter: ParametricFilter): Result<ImageRef> = when (filter) {
        is WhiteBlackPointFilter -> mapPixels(image) { pixels, _, _ ->
            val black = filter.blackPoint * 255
            val range = maxOf((filter.whitePoint - filter.blackPoint) * 255, 1e-6)
            fun level(value: Int) = ((value - black) / range * 255).roundToInt().coerceIn(0, 255)
            for (i in pixels.indices) {
                val p = pixels[i]
                pixels[i] = Color.argb(Color.alpha(p), level(Color.red(p)), level(Color.green(p)), level(Color.blue(p)))
            }
        }
        is GalleroBinarizationFilter -> mapPixels(image) { pixels, _, _ ->
            val threshold = otsuThreshold(pixels)
            for (i in pixels.indices) pixels[i] = if (luminance(pixels[i]) > threshold) Color.WHITE else Color.BLACK
        }
        // A pixel turns black when it is darker than the mean of its neighbourhood, less a margin
        // that grows with denoise so faint texture stays white.
        is CustomBinarizationFilter -> mapPixels(image) { pixels, width, height ->
            val radius = maxOf(1, minOf(width, height) / (64 shr filter.preset.ordinal))
            val integral = LongArray((width + 1) * (height + 1))
            for (y in 0 until height) {
                var rowSum = 0L
                for (x in 0 until width) {
                    rowSum += luminance(pixels[y * width + x])
                    integral[(y + 1) * (width + 1) + x + 1] = integral[y * (width + 1) + x + 1] + rowSum
                }
            }
            val factor = 1 - 0.15 * filter.denoise
            val result = IntArray(pixels.size)
            for (y in 0 until height) for (x in 0 until width) {
                val x0 = maxOf(0, x - radius); val x1 = minOf(width, x + radius + 1)
                val y0 = maxOf(0, y - radius); val y1 = minOf(height, y + radius + 1)
                val sum = integral[y1 * (width + 1) + x1] - integral[y0 * (width + 1) + x1] - integral[y1 * (width + 1) + x0] + integral[y0 * (width + 1) + x0]
                val mean = sum.toDouble() / ((x1 - x0) * (y1 - y0))
                result[y * width + x] = if (luminance(pixels[y * width + x]) < mean * factor) Color.BLACK else Color.WHITE
            }
            result.copyInto(pixels)
        }
        else -> Result.InvalidArgumentError("Unknown filter ${filter._type}")
    }

    private fun process(image: ImageRef, operation: (Bitmap) -> Bitmap): Result<ImageRef> =
        when (val bitmap = ImagePool.bitmap(image)) {
            is Result.Success -> Result.Success(ImagePool.add(operation(bitmap.data).let {
                if (it === bitmap.data) it.copy(Bitmap.Config.ARGB_8888, true) else it
            }))
            is Result.Failure -> bitmap
        }

    private fun mapPixels(image: ImageRef, change: (pixels: IntArray, width: Int, height: Int) -> Unit): Result<ImageRef> = process(image) {
        val pixels = IntArray(it.width * it.height)
        it.getPixels(pixels, 0, it.width, 0, 0, it.width, it.height)
        change(pixels, it.width, it.height)
        Bitmap.createBitmap(pixels, it.width, it.height, Bitmap.Config.ARGB_8888)
    }

    private fun luminance(pixel: Int) = (299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel)) / 1000

    /** The threshold that best separates the luminance histogram into two classes. */
    private fun otsuThreshold(pixels: IntArray): Int {
        val histogram = IntArray(256)
        pixels.forEach { histogram[luminance(it)]++ }
        val total = pixels.size.toDouble()
        val sumAll = histogram.indices.sumOf { it.toDouble() * histogram[it] }
        var sumBelow = 0.0
        var countBelow = 0.0
        var best = 0.0
        var threshold = 127
        for (t in 0 until 256) {
            countBelow += histogram[t]
            if (countBelow == 0.0 || countBelow == total) continue
            sumBelow += t.toDouble() * histogram[t]
            val meanBelow = sumBelow / countBelow
            val meanAbove = (sumAll - sumBelow) / (total - countBelow)
            val between = countBelow * (total - countBelow) * (meanBelow - meanAbove) * (meanBelow - meanAbove)
            if (between > best) {
                best = between
                threshold = t
            }
        }
        return threshold
    }
}
