/*
 * Stand-in for the native engine (see README, "Stand-ins"): the document enhancer's natives.
 * Straightening is a four-corner perspective warp of the given corners to an upright rectangle
 * whose sides are the mean lengths of the opposite edges; aspect ratios narrow the width.
 */
package engine

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.documentscanner.DocumentStraighteningMode
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.documentscanner.DocumentStraighteningResult
import io.gallero.sdk.documentscanner.GalleroSdkDocumentEnhancer
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.util.PolygonHelper
import kotlin.math.hypot
import kotlin.math.roundToInt
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkDocumentEnhancer::class)
class ShadowGalleroSdkDocumentEnhancer {

    @field:RealObject
    lateinit var enhancer: GalleroSdkDocumentEnhancer

    companion object {
        @JvmStatic
        @Implementation
        fun isStraighteningModeAvailableNative(mode: DocumentStraighteningMode): Boolean = true

        /** Warps the normalized corners (top left, top right, bottom right, bottom left) of [bitmap] to an upright rectangle. */
        fun warp(bitmap: Bitmap, cornersNormalized: List<PointF>, aspectRatios: List<Double> = listOf()): Bitmap {
            val corners = cornersNormalized.map { PointF(it.x * bitmap.width, it.y * bitmap.height) }
            fun distance(a: PointF, b: PointF) = hypot(a.x - b.x, a.y - b.y)
            val height = maxOf(1, ((distance(corners[0], corners[3]) + distance(corners[1], corners[2])) / 2).roundToInt())
            val width = (aspectRatios.map { (height * it).roundToInt() } +
                    ((distance(corners[0], corners[1]) + distance(corners[3], corners[2])) / 2).roundToInt()).min().coerceAtLeast(1)
            val matrix = Matrix()
            matrix.setPolyToPoly(
                corners.flatMap { listOf(it.x, it.y) }.toFloatArray(), 0,
                floatArrayOf(0f, 0f, width.toFloat(), 0f, width.toFloat(), height.toFloat(), 0f, height.toFloat()), 0, 4
            )
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also {
                Canvas(it).drawBitmap(bitmap, matrix, Paint(Paint.FILTER_BITMAP_FLAG))
            }
        }
    }

    @Implementation
    fun initNative(): Result<Unit> = initialized(enhancer)

    @Implementation
    fun disposeNative() {
    }

    @Implementation
    fun straightenNative(
        image: ImageRef,
        parameters: DocumentStraighteningParameters,
        priorCornersNormalized: List<PointF>
    ): Result<DocumentStraighteningResult> {
        val bitmap = when (val result = image.toBitmap()) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        val corners = if (priorCornersNormalized.size == 4) priorCornersNormalized else PolygonHelper.getFullPolygon()
        val straightened = if (parameters.straighteningMode == DocumentStraighteningMode.NONE) bitmap
        else warp(bitmap, corners, parameters.aspectRatios.map { it.width / it.height })
        return Result.Success(DocumentStraighteningResult(ImageRef.fromBitmap(straightened)))
    }
}
