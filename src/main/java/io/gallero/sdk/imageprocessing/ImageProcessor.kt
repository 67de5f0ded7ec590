package io.gallero.sdk.imageprocessing

import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation

interface ImageProcessor {
    fun rotate(image: ImageRef, rotation: ImageRotation): Result<ImageRef>

    /** Scales the image so that its longest side becomes size. */
    fun resize(image: ImageRef, size: Int): Result<ImageRef>

    /** Cuts out the quadrilateral quad (normalized corners, clockwise from top left) as a rectangle. */
    fun crop(image: ImageRef, quad: List<PointF>): Result<ImageRef>

    fun applyFilter(image: ImageRef, filter: ParametricFilter): Result<ImageRef>
}
