/*
 * Declares the file locations of pages that belong to a document, each keyed by page id and
 * document id. PageFileStorage maps its PageFileType values to the image getters and their preview
 * getters.
 */
package io.gallero.sdk.persistence.page

import io.gallero.sdk.imageprocessing.ParametricFilter
import java.io.File

/** Where the image files of the pages of a document are kept. */
interface DocumentPageStorage : PageStorage {
    fun getDocumentImage(pageId: String, documentId: String): File
    fun getDocumentImagePreview(pageId: String, documentId: String): File
    fun getFilteredImagePreview(pageId: String, documentId: String, parametricFilter: ParametricFilter): File
    fun getFilteredImagePreviews(pageId: String, documentId: String): List<File>
    fun getOriginalImage(pageId: String, documentId: String): File
    fun getOriginalImagePreview(pageId: String, documentId: String): File
    /**
     * PageFileStorage.removePage deletes this directory recursively to remove a page.
     */
    fun getPageDir(pageId: String, documentId: String): File
    fun getPagesDirectory(documentId: String): File
    fun getStoredPages(documentId: String): List<String>
    fun getUnfilteredDocumentImage(pageId: String, documentId: String): File
    fun getUnfilteredDocumentImagePreview(pageId: String, documentId: String): File
}
