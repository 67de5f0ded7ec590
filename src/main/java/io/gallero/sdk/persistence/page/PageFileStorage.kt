/*
 * Maps a page of a document and a PageFileType to its image file and preview file in
 * DocumentPageStorage. It also writes, creates and removes pages through
 * DocumentPageStorageProcessor. The private getters choose the file, and the URI methods wrap it
 * with Uri.fromFile. setImageForId writes the full image, then a downscaled preview.
 */
package io.gallero.sdk.persistence.page

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.page.PageData
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import java.io.File

/** The image files of the pages of documents. */
class PageFileStorage(
    private val pageStorageProcessor: DocumentPageStorageProcessor,
    private val pageStorage: DocumentPageStorage,
    private val fileIOProcessor: FileIOProcessor
) {
    fun getImageURI(pageId: String, documentId: String, pageFileType: PageFileType): Uri =
        Uri.fromFile(getImageFile(pageId, documentId, pageFileType))

    fun getPreviewImageURI(pageId: String, documentId: String, pageFileType: PageFileType): Uri =
        Uri.fromFile(getPreviewImageFile(pageId, documentId, pageFileType))

    /** Writes [image] as the page's [pageFileType] image and its preview; an existing file is kept unless [overwrite]. */
    fun setImageForId(image: ImageRef, pageId: String, documentId: String, pageFileType: PageFileType, overwrite: Boolean) {
        val file = getImageFile(pageId, documentId, pageFileType)
        // Without overwrite, an existing full image leaves the page unchanged, preview included.
        if (file.exists() && !overwrite) return
        pageStorageProcessor.saveImageRefTo(file, image)
        // The full image is already saved when it is decoded here, so a decode failure throws
        // after the file is written.
        val bitmap = image.toBitmap().getOrThrow()
        // Scales so the longest side meets previewTargetMax. With 1000, a 4000x3000 image gives
        // 0.25 and a 1000x750 preview. Smaller images are kept as they are and never upscaled.
        val scale = pageStorageProcessor.pageStorageSettings.previewTargetMax.toFloat() / maxOf(bitmap.width, bitmap.height)
        // coerceAtLeast(1) keeps thin images valid: 4000x2 at 0.25 gives a height of 0, which is
        // raised to 1.
        val preview = if (scale < 1f) Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true
        ) else bitmap
        pageStorageProcessor.saveBitmapTo(getPreviewImageFile(pageId, documentId, pageFileType), preview)
        // The preview is recycled only when it is a separate bitmap; the decoded bitmap is
        // recycled after it.
        if (preview !== bitmap) preview.recycle()
        bitmap.recycle()
    }

    /** Stores [image] as the original image of a new page of the document. */
    internal fun createPage(image: ImageRef, documentId: String): PageData =
        pageStorageProcessor.createPage(image, PageStorageProcessor.Configuration(), documentId)

    internal fun removePage(pageId: String, documentId: String): Boolean =
        pageStorage.getPageDir(pageId, documentId).deleteRecursively()

    /**
     * The when is exhaustive, so a new PageFileType must also be mapped here and in
     * getPreviewImageFile.
     */
    private fun getImageFile(pageId: String, documentId: String, pageFileType: PageFileType): File = when (pageFileType) {
        PageFileType.ORIGINAL -> pageStorage.getOriginalImage(pageId, documentId)
        PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImage(pageId, documentId)
        PageFileType.DOCUMENT -> pageStorage.getDocumentImage(pageId, documentId)
    }

    private fun getPreviewImageFile(pageId: String, documentId: String, pageFileType: PageFileType): File = when (pageFileType) {
        PageFileType.ORIGINAL -> pageStorage.getOriginalImagePreview(pageId, documentId)
        PageFileType.UNFILTERED_DOCUMENT -> pageStorage.getUnfilteredDocumentImagePreview(pageId, documentId)
        PageFileType.DOCUMENT -> pageStorage.getDocumentImagePreview(pageId, documentId)
    }
}
