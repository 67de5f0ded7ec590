package io.gallero.sdk.process

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.util.ImageUtils

/**
 * Chains operations on one image. Each operation works on the result of the one before; the
 * caller's image is left as it is. After a failure the following operations are skipped,
 * [processedImageRef] gives null and [processedBitmap] the failure.
 */
class ImageProcessor(image: ImageRef) {

    private var image: ImageRef = image
    private var ownsImage = false
    private var failure: Result.Failure? = null
    private val processor by lazy { GalleroSdkImageProcessor.create() }

    constructor(path: String) : this(ImageRef.fromPath(path)) {
        ownsImage = true
    }

    constructor(bitmap: Bitmap) : this(ImageRef.fromBitmap(bitmap)) {
        ownsImage = true
    }

    /** Rotates clockwise by [degrees], a multiple of 90. */
    fun rotate(degrees: Int) = rotate(ImageUtils.toImageRotation(degrees))

    fun rotate(rotation: ImageRotation) = process { processor.rotate(it, rotation) }

    /** Crops to [polygon], four points in normalized coordinates. */
    fun crop(polygon: List<PointF>) = process { processor.crop(it, polygon) }

    fun applyFilter(filter: ParametricFilter) = process { processor.applyFilter(it, filter) }

    /** Scales the image so that its longest side is [size]. */
    fun resize(size: Int) = process { processor.resize(it, size) }

    fun processedImageRef(): ImageRef? = if (failure == null) image else null

    fun processedBitmap(): Result<Bitmap> = failure ?: image.toBitmap()

    /** Writes the processed image to the file [pathToFile]. */
    fun saveProcessedImage(pathToFile: String, saveOptions: SaveImageOptions = SaveImageOptions()): Result<Unit> =
        failure ?: image.saveImage(pathToFile, saveOptions)

    private fun process(operation: (ImageRef) -> Result<ImageRef>): ImageProcessor {
        if (failure != null) return this
        when (val result = try {
            operation(image)
        } catch (e: Result.Failure) {
            e
        }) {
            is Result.Success -> {
                if (ownsImage) image.close()
                image = result.data
                ownsImage = true
            }

            is Result.Failure -> failure = result
        }
        return this
    }
}
