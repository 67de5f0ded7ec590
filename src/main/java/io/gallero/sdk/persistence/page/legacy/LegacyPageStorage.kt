/*
 * Builds the paths of a legacy page's files. The page directory is pagesDirectory/<pageId>, and
 * each PageFileType maps to a full image file and a preview file named by PageStorage.ImageType.
 * The settings' extension is appended when that is enabled. Paths are only computed; no file is
 * created.
 */
package io.gallero.sdk.persistence.page.legacy

import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.PageStorage
import io.gallero.sdk.persistence.page.PageStorageSettings
import java.io.File

/** Keeps each legacy page in its own directory under [pagesDirectory]. */
abstract class LegacyPageStorage(val pagesDirectory: File, private val settings: PageStorageSettings) : PageStorage {

    fun getPageDir(pageId: String): File = pagesDirectory.resolve(pageId)

    /**
     * For example, DOCUMENT with JPG and the extension enabled gives <pageId>/document.jpg, and
     * its preview gives document_preview.jpg.
     */
    fun getImageFile(pageId: String, pageFileType: PageFileType): File = getPageDir(pageId).resolve(
        when (pageFileType) {
            PageFileType.ORIGINAL -> PageStorage.ImageType.ORIGINAL_IMAGE
            PageFileType.UNFILTERED_DOCUMENT -> PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE
            PageFileType.DOCUMENT -> PageStorage.ImageType.DOCUMENT_IMAGE
        }.fileName.withExtension()
    )

    fun getPreviewFile(pageId: String, pageFileType: PageFileType): File = getPageDir(pageId).resolve(
        when (pageFileType) {
            PageFileType.ORIGINAL -> PageStorage.ImageType.ORIGINAL_IMAGE_PREVIEW
            PageFileType.UNFILTERED_DOCUMENT -> PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE_PREVIEW
            PageFileType.DOCUMENT -> PageStorage.ImageType.DOCUMENT_IMAGE_PREVIEW
        }.fileName.withExtension()
    )

    /**
     * Every entry name in pagesDirectory, sorted; a missing or unreadable directory gives an empty
     * list.
     */
    fun getStoredPages(): List<String> = pagesDirectory.list()?.sorted() ?: emptyList()

    private fun String.withExtension() = if (settings.addImageFileFormatExtension) this + settings.imageFormat.formatExtension else this
}
