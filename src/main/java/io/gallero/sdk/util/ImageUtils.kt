package io.gallero.sdk.util

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor

object ImageUtils {
    /** Turns a clockwise angle in degrees (a multiple of 90) into an [ImageRotation]. */
    @JvmStatic
    fun toImageRotation(degrees: Int): ImageRotation = when (((degrees % 360) + 360) % 360) {
        90 -> ImageRotation.CLOCKWISE_90
        180 -> ImageRotation.CLOCKWISE_180
        270 -> ImageRotation.COUNTERCLOCKWISE_90
        else -> ImageRotation.NONE
    }
}

/**
 * Prepares a picture to become a page: with a [maxSize] above 0, one whose longest side is longer
 * is scaled down to it; otherwise it stays as it is.
 */
fun ImageRef.preprocessImportedImage(maxSize: Int): Result<ImageRef> {
    if (maxSize <= 0) return Result.Success(this)
    val info = info().getOrNull() ?: return Result.Success(this)
    return if (maxOf(info.width, info.height) > maxSize) GalleroSdkImageProcessor.create().resize(this, maxSize) else Result.Success(this)
}
