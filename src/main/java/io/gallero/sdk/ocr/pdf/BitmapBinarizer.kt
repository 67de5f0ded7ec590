package io.gallero.sdk.ocr.pdf

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/** Turns images into black and white ones. */
interface BitmapBinarizer {
    fun binarizeBitmap(bitmap: Bitmap, recycle: Boolean): Result<Bitmap>
    fun binarizeImageRef(image: ImageRef): Result<ImageRef>
}
