/*
 * Stand-in for the native engine (see README, "Stand-ins"): the document scanner's natives. No
 * recognition: the document is the region whose brightness differs from the image border, and its
 * corners are the region's extreme points; an image without such a region has no document.
 */
package engine

import android.graphics.Color
import android.graphics.Point
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.documentscanner.DocumentScannerConfiguration
import io.gallero.sdk.documentscanner.DocumentScanningResult
import io.gallero.sdk.documentscanner.GalleroSdkDocumentScanner
import io.gallero.sdk.image.ImageRef
import kotlin.math.abs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkDocumentScanner::class)
class ShadowGalleroSdkDocumentScanner {

    @field:RealObject
    lateinit var scanner: GalleroSdkDocumentScanner

    @Implementation
    fun initNative(configuration: DocumentScannerConfiguration): Result<Unit> = initialized(scanner)

    @Implementation
    fun disposeNative() {
    }

    @Implementation
    fun clearResultNative() {
    }

    @Implementation
    fun runNative(image: ImageRef): Result<DocumentDetectionResult> {
        val bitmap = when (val result = image.toBitmap()) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
        fun luminance(x: Int, y: Int) = pixels[y * width + x].let { (299 * Color.red(it) + 587 * Color.green(it) + 114 * Color.blue(it)) / 1000 }
        val border = (0 until width).flatMap { listOf(luminance(it, 0), luminance(it, height - 1)) } +
                (0 until height).flatMap { listOf(luminance(0, it), luminance(width - 1, it)) }
        val borderLuminance = border.average()
        // Corners: the region's points with the least x+y, greatest x-y, greatest x+y and greatest y-x.
        val corners = arrayOfNulls<Point>(4)
        val keys = listOf<(Point) -> Int>({ -(it.x + it.y) }, { it.x - it.y }, { it.x + it.y }, { it.y - it.x })
        var count = 0
        for (y in 0 until height) for (x in 0 until width) {
            if (abs(luminance(x, y) - borderLuminance) < CONTRAST) continue
            count++
            val point = Point(x, y)
            keys.forEachIndexed { i, key -> if (corners[i] == null || key(point) > key(corners[i]!!)) corners[i] = point }
        }
        if (count < width * height / 100) return Result.Success(DocumentDetectionResult(DocumentDetectionStatus.ERROR_NOTHING_DETECTED))
        val points = corners.map { it!! }
        return Result.Success(
            DocumentDetectionResult(
                status = DocumentDetectionStatus.OK,
                points = points,
                pointsNormalized = points.map { PointF(it.x.toFloat() / (width - 1).coerceAtLeast(1), it.y.toFloat() / (height - 1).coerceAtLeast(1)) }
            )
        )
    }

    @Implementation
    fun scanNative(image: ImageRef): Result<DocumentScanningResult> {
        val detection = when (val result = runNative(image)) {
            is Result.Success -> result.data
            is Result.Failure -> return result
        }
        if (detection.status != DocumentDetectionStatus.OK) return Result.Success(DocumentScanningResult(detection))
        val cropped = ShadowGalleroSdkDocumentEnhancer.warp(image.toBitmap().getOrThrow(), detection.pointsNormalized)
        return Result.Success(DocumentScanningResult(detection, ImageRef.fromBitmap(cropped)))
    }

    private companion object {
        /** The least difference in luminance (0..255) from the border that counts as the document. */
        const val CONTRAST = 48
    }
}
