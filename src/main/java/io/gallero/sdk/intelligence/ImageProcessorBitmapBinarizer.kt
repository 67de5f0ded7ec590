/*
 * Binarizes images with one fixed filter setting, either on an in-memory bitmap through an
 * ImageProcessor chain or on an ImageRef through a processor created for each call.
 */
package io.gallero.sdk.intelligence

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.imageprocessing.BinarizationFilterPreset
import io.gallero.sdk.imageprocessing.CustomBinarizationFilter
import io.gallero.sdk.imageprocessing.GalleroSdkImageProcessor
import io.gallero.sdk.ocr.pdf.BitmapBinarizer
import io.gallero.sdk.process.ImageProcessor
import javax.inject.Inject

class ImageProcessorBitmapBinarizer @Inject constructor(): BitmapBinarizer {

    override fun binarizeBitmap(bitmap: Bitmap, recycle: Boolean): Result<Bitmap> {
        val result = ImageProcessor(bitmap)
            .applyFilter(CustomBinarizationFilter(denoise = 1.0, preset = BinarizationFilterPreset.PRESET_4))
            .processedBitmap()
        // Recycling happens only after processedBitmap has run, so the source is no longer needed;
        // when recycle is true the caller must not use the bitmap afterwards.
        if (recycle) {
            bitmap.recycle()
        }
        return result
    }

    /**
     * Uses the same denoise and preset as binarizeBitmap; change both together to keep the two
     * paths configured alike.
     */
    override fun binarizeImageRef(image: ImageRef): Result<ImageRef> =
        GalleroSdkImageProcessor.create().applyFilter(
            image, CustomBinarizationFilter(denoise = 1.0, preset = BinarizationFilterPreset.PRESET_4)
        )
}
