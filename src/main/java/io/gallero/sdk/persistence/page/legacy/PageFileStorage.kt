package io.gallero.sdk.persistence.page.legacy

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.page.PageImageSource
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType

/** The legacy pages: images kept by page id, outside any document. */
open class PageFileStorage(
    private val pageStorageProcessor: PageStorageProcessor,
    private val pageStorage: LegacyPageStorage,
    fileIOProcessor: FileIOProcessor
) {
    val storedPages: List<String>
        get() = pageStorage.getStoredPages()

    /** Stores [image] as a new page and returns its id. */
    fun add(image: Bitmap, pageImageSource: PageImageSource): String = pageStorageProcessor.createPage(image, pageImageSource)

    /** Replaces the page's [pageFileType] image (and its preview) with [image]. */
    fun setImageForId(image: Bitmap, pageId: String, pageFileType: PageFileType) =
        pageStorageProcessor.setImage(image, pageId, pageFileType)

    fun getImageURI(pageId: String, pageFileType: PageFileType): Uri = Uri.fromFile(pageStorage.getImageFile(pageId, pageFileType))

    fun getPreviewImageURI(pageId: String, pageFileType: PageFileType): Uri = Uri.fromFile(pageStorage.getPreviewFile(pageId, pageFileType))

    /** False when there is no such page. */
    fun remove(pageId: String): Boolean = pageStorage.getPageDir(pageId).let { it.exists() && it.deleteRecursively() }

    fun removeAll(): Boolean = pageStorage.pagesDirectory.deleteRecursively()
}
