package io.gallero.sdk.util

import io.gallero.sdk.image.ImageRotation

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
