/*
 * Writes Bitmaps and ImageRefs to page files through ImageRef.saveImage, and defines
 * Configuration. Its defaults describe an imported page with orientation 0, scale 1, no document
 * image, no preview and no size limit.
 */
package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import io.gallero.page.PageImageSource
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File

/** Writes page images, encrypted when the storage encrypts. */
open class PageStorageProcessor(
    settings: PageStorageSettings,
    protected val imageFileIOProcessor: ImageFileIOProcessor
) {
    /** How a new page is made from its source image. */
    data class Configuration(
        val imageOrientation: Int = 0,
        val imageScale: Float = 1f,
        val createDocument: Boolean = false,
        val documentImageSizeLimit: Page.Size = Page.Size(Int.MAX_VALUE, Int.MAX_VALUE),
        val createPreview: Boolean = false,
        val pageImageSource: PageImageSource = PageImageSource.IMPORTED
    )

    /**
     * use closes the temporary ImageRef once the file is written or the save throws.
     */
    fun saveBitmapTo(file: File, bitmap: Bitmap) {
        ImageRef.fromBitmap(bitmap).use { saveImageRefTo(file, it) }
    }

    /**
     * Missing parent directories are made first; a failed save throws from getOrThrow.
     */
    fun saveImageRefTo(file: File, image: ImageRef) {
        file.parentFile?.mkdirs()
        image.saveImage(file.path).getOrThrow()
    }
}
