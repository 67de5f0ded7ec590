package io.gallero.sdk.persistence.page.legacy

import android.graphics.Bitmap
import io.gallero.page.PageImageSource
import io.gallero.sdk.persistence.fileio.ImageFileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.PageStorageSettings
import java.io.IOException
import java.util.UUID

/** Makes legacy pages: the original, document and preview images of a new page. */
open class PageStorageProcessor(
    private val pageStorage: LegacyPageStorage,
    private val settings: PageStorageSettings,
    imageFileIOProcessor: ImageFileIOProcessor
) : io.gallero.sdk.persistence.page.PageStorageProcessor(settings, imageFileIOProcessor) {

    /** Stores [image] as a new page and returns its id; [image] is left for the caller to recycle. */
    fun createPage(image: Bitmap, pageImageSource: PageImageSource): String {
        val pageId = UUID.randomUUID().toString()
        if (!pageStorage.getPageDir(pageId).mkdirs()) throw IOException("Couldn't create dir")
        saveBitmapTo(pageStorage.getImageFile(pageId, PageFileType.ORIGINAL), image)
        setImage(image, pageId, PageFileType.DOCUMENT)
        return pageId
    }

    /** Writes [image] as the page's [pageFileType] image and its preview. */
    fun setImage(image: Bitmap, pageId: String, pageFileType: PageFileType) {
        saveBitmapTo(pageStorage.getImageFile(pageId, pageFileType), image)
        val scale = settings.previewTargetMax.toFloat() / maxOf(image.width, image.height)
        val preview = if (scale < 1f) Bitmap.createScaledBitmap(
            image, (image.width * scale).toInt().coerceAtLeast(1), (image.height * scale).toInt().coerceAtLeast(1), true
        ) else image
        saveBitmapTo(pageStorage.getPreviewFile(pageId, pageFileType), preview)
        if (preview !== image) preview.recycle()
    }
}
