package io.gallero.sdk.docprocessing

import android.net.Uri
import io.gallero.common.Result
import io.gallero.page.DocumentData
import io.gallero.page.PageData
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/**
 * A stored document: its pages in order, kept in the document's directory. Every change is
 * written to storage at once, through the [FileIOProcessor], so encryption applies.
 *
 * @param createNew true stores a new empty document under [uuid], false loads the stored one.
 */
class Document internal constructor(
    private val documentStorage: DocumentStorage,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val documentRepository: DocumentRepository,
    uuid: String,
    createNew: Boolean,
    documentImageSizeLimit: Int = DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT
) {
    companion object {
        /** No limit: page images keep their size. */
        const val DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT = 0
    }

    /** Setting it moves the document, with its pages' files, to the new id. */
    var uuid: String = uuid
        set(value) = synchronized(this) {
            if (!documentDir.renameTo(documentStorage.getDocumentDir(value))) throw IOException("Couldn't move document $field to $value")
            field = value
            documentData = documentData.copy(uuid = value)
            save()
        }

    /** Runs a change of a page and stores the document after it; gives back the change's result. */
    private val processAndSave: (operation: () -> Any?) -> Any? = { operation ->
        synchronized(this) { operation().also { save() } }
    }

    private val documentDir get() = documentStorage.getDocumentDir(uuid)
    private val dataFile get() = documentDir.resolve(DocumentStorage.DOCUMENT_DATA_FILE_NAME)

    private var documentData: DocumentData =
        if (createNew) DocumentData(uuid, documentImageSizeLimit)
        else DocumentData(JSONObject(fileIOProcessor.openFileInputStream(dataFile)!!.use { it.reader().readText() }))

    private val _pages: MutableList<Page> = documentData.pages.map { createPage(it) }.toMutableList()

    private val _pagesFlow = MutableStateFlow(_pages.toList())

    init {
        if (createNew) save()
    }

    val pages: List<Page>
        get() = synchronized(this) { _pages.toList() }

    /** The pages, again after each change. */
    val pagesFlow: StateFlow<List<Page>> = _pagesFlow.asStateFlow()

    fun pageIds(): List<String> = pages.map { it.uuid }

    val pageCount: Int
        get() = pages.size

    /** Where the PDF of this document is written. */
    val pdfUri: Uri
        get() = Uri.fromFile(documentDir.resolve("$uuid.pdf"))

    /** Where the TIFF of this document is written. */
    val tiffUri: Uri
        get() = Uri.fromFile(documentDir.resolve("$uuid.tiff"))

    fun pageWithId(pageId: String?): Page? = pages.find { it.uuid == pageId }

    /** Adds a page with [image] as its original image at the end. */
    fun addPage(image: ImageRef): Result<Page> = insertPage(image, pageCount)

    /** Adds a page with [image] as its original image at [index]. */
    fun insertPage(image: ImageRef, index: Int): Result<Page> = change {
        if (index !in 0.._pages.size) throw IllegalArgumentException("No page position $index in a document of ${_pages.size} pages")
        createPage(pageFileStorage.createPage(image, uuid)).also { _pages.add(index, it) }
    }

    /** Moves the page at [fromIndex] to [toIndex]; false when either is out of range. */
    fun movePage(fromIndex: Int, toIndex: Int): Boolean = synchronized(this) {
        if (fromIndex !in _pages.indices || toIndex !in _pages.indices) return false
        _pages.add(toIndex, _pages.removeAt(fromIndex))
        save()
        true
    }

    /** Puts the pages in the order of [pageIds]; pages not named keep their order after them. */
    fun sortPagesById(pageIds: List<String>): Result<Unit> = change {
        _pages.sortBy { page -> pageIds.indexOf(page.uuid).let { if (it < 0) Int.MAX_VALUE else it } }
    }

    fun removePage(pageId: String): Result<Unit> = change {
        val page = _pages.find { it.uuid == pageId } ?: throw IllegalArgumentException("No page $pageId in document $uuid")
        pageFileStorage.removePage(pageId, uuid)
        _pages.remove(page)
        Unit
    }

    fun removeAllPages(): Result<Unit> = change {
        _pages.forEach { pageFileStorage.removePage(it.uuid, uuid) }
        _pages.clear()
    }

    /** Stores a copy of this document, with its pages and their images, under a new uuid. */
    fun clone(): Result<Document> = change {
        val newUuid = UUID.randomUUID().toString()
        documentDir.copyRecursively(documentStorage.getDocumentDir(newUuid))
        fileIOProcessor.openFileOutputStream(documentStorage.getDocumentDir(newUuid).resolve(DocumentStorage.DOCUMENT_DATA_FILE_NAME)).use {
            it.write(documentData.copy(uuid = newUuid).toJson().toString().toByteArray())
        }
        Document(documentStorage, pageFileStorage, fileIOProcessor, documentRepository, newUuid, false)
    }

    /** Deletes this document and all its files. */
    fun delete(): Result<Unit> = change(save = false) {
        documentRepository.removeResult(uuid)
        if (!documentDir.deleteRecursively()) throw IOException("Couldn't delete document $uuid")
    }

    fun toJson(): JSONObject = synchronized(this) { documentData.copy(pages = _pages.map { it.pageData }).toJson() }

    private fun createPage(pageData: PageData) = Page(processAndSave, documentData, pageData, fileIOProcessor, pageFileStorage)

    private fun save() {
        documentData = documentData.copy(pages = _pages.map { it.pageData })
        _pagesFlow.value = _pages.toList()
        if (!documentDir.exists() && !documentDir.mkdirs()) throw IOException("Couldn't create dir $documentDir")
        fileIOProcessor.openFileOutputStream(dataFile).use { it.write(documentData.toJson().toString().toByteArray()) }
    }

    private fun <T> change(save: Boolean = true, operation: () -> T): Result<T> = try {
        Result.Success(synchronized(this) { operation().also { if (save) save() } })
    } catch (failure: Result.Failure) {
        failure
    } catch (e: IOException) {
        Result.IoError(e.message ?: "IO error")
    } catch (e: IllegalArgumentException) {
        Result.InvalidArgumentError(e.message ?: "Invalid argument error")
    } catch (e: Throwable) {
        Result.UnknownError(e.message ?: "Unknown error")
    }
}
