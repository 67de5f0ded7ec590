/*
 * Resolves where each page's image files sit on disk, nesting every page directory under a "pages"
 * folder inside the directory that `documentStorage` reports for the document. Each per-image
 * getter joins `getPageDir` with the `PageStorage.ImageType` file name, passed through
 * `appendImageExtension`. Only the two listing methods touch the file system; the other methods
 * just build `File` paths without creating or checking anything.
 */
package io.gallero.sdk.persistence.page

import io.gallero.sdk.imageprocessing.ParametricFilter
import io.gallero.sdk.persistence.document.DocumentStorage
import java.io.File

class DocumentPageStorageImpl(
    private val settings: PageStorageSettings,
    private val documentStorage: DocumentStorage
) : DocumentPageStorage {

    override fun getDocumentImage(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendImageExtension(PageStorage.ImageType.DOCUMENT_IMAGE.fileName))

    override fun getDocumentImagePreview(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendImageExtension(PageStorage.ImageType.DOCUMENT_IMAGE_PREVIEW.fileName))

    /**
     * Appends the filter's fully qualified class name to the preview prefix, so each filter class
     * gets its own preview file and a second call with the same class reuses that path.
     */
    override fun getFilteredImagePreview(pageId: String, documentId: String, parametricFilter: ParametricFilter): File =
        getPageDir(pageId, documentId).resolve(appendImageExtension(PageStorage.ImageType.FILTERED_PREVIEW.fileName + parametricFilter::class.java.name))

    /**
     * Matches by name prefix only, so any entry starting with the filtered-preview name is
     * returned; a null from `listFiles` (missing directory or I/O error) becomes an empty list.
     */
    override fun getFilteredImagePreviews(pageId: String, documentId: String): List<File> =
        getPageDir(pageId, documentId).listFiles { _, name -> name.startsWith(PageStorage.ImageType.FILTERED_PREVIEW.fileName) }?.toList() ?: emptyList()

    override fun getOriginalImage(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendImageExtension(PageStorage.ImageType.ORIGINAL_IMAGE.fileName))

    override fun getOriginalImagePreview(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendImageExtension(PageStorage.ImageType.ORIGINAL_IMAGE_PREVIEW.fileName))

    override fun getPageDir(pageId: String, documentId: String): File =
        getPagesDirectory(documentId).resolve(pageId)

    override fun getPagesDirectory(documentId: String): File =
        documentStorage.getDocumentDir(documentId).resolve("pages")

    /**
     * Returns the names of every entry in the pages folder, which `getPageDir` treats as page ids;
     * a null from `list()` becomes an empty list.
     */
    override fun getStoredPages(documentId: String): List<String> =
        getPagesDirectory(documentId).list()?.toList() ?: emptyList()

    override fun getUnfilteredDocumentImage(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendImageExtension(PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE.fileName))

    override fun getUnfilteredDocumentImagePreview(pageId: String, documentId: String): File =
        getPageDir(pageId, documentId).resolve(appendImageExtension(PageStorage.ImageType.UNFILTERED_DOCUMENT_IMAGE_PREVIEW.fileName))

    private fun appendImageExtension(fileName: String): String {
        // The format extension is joined straight onto the name, so any separator must already be
        // part of `formatExtension`.
        return if (settings.addImageFileFormatExtension) fileName + settings.imageFormat.formatExtension else fileName
    }
}
