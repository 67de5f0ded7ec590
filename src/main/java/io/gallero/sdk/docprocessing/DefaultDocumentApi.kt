/*
 * Creates, loads, deletes and lists stored documents. It checks ids against the document storage
 * before touching files and returns every thrown failure as a Result rather than letting an
 * exception escape.
 */
package io.gallero.sdk.docprocessing

import io.gallero.common.Result
import io.gallero.sdk.persistence.document.DocumentStorage
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileStorage
import java.util.UUID

/** The [DocumentApi] over the SDK's document storage. */
internal class DefaultDocumentApi(
    private val documentStorage: DocumentStorage,
    private val pageFileStorage: PageFileStorage,
    private val fileIOProcessor: FileIOProcessor,
    private val documentRepository: DocumentRepository
) : DocumentApi {

    /**
     * A fresh random id with createNew true, so the Document writes its empty data file while it
     * is being constructed.
     */
    override fun createDocument(documentImageSizeLimit: Int): Result<Document> = result {
        Document(documentStorage, pageFileStorage, fileIOProcessor, documentRepository, UUID.randomUUID().toString(), true, documentImageSizeLimit)
    }

    /**
     * An unknown id gives InvalidArgumentError without reading anything; a known one is read back
     * from its data file.
     */
    override fun loadDocument(documentId: String): Result<Document> =
        if (documentId !in documentStorage.getStoredDocumentIds()) Result.InvalidArgumentError("No stored document $documentId")
        else result { Document(documentStorage, pageFileStorage, fileIOProcessor, documentRepository, documentId, false) }

    override fun deleteDocument(uuid: String): Result<Unit> =
        if (uuid !in documentStorage.getStoredDocumentIds()) Result.InvalidArgumentError("No stored document $uuid")
        else result {
            // The repository's result for this id is dropped before the document's directory is
            // removed.
            documentRepository.removeResult(uuid)
            documentStorage.getDocumentDir(uuid).deleteRecursively()
            Unit
        }

    override fun deleteAllDocuments(): Result<Unit> = result {
        documentRepository.clear()
        documentStorage.documentsDirectory.deleteRecursively()
        Unit
    }

    override fun isDocumentExist(documentId: String): Result<Boolean> = result { documentId in documentStorage.getStoredDocumentIds() }

    override fun storedDocumentIds(): Result<List<String>> = result { documentStorage.getStoredDocumentIds() }

    /**
     * A Result.Failure thrown inside is returned as it stands; any other Throwable becomes IoError
     * with its message, or "IO error" when it has none.
     */
    private fun <T> result(operation: () -> T): Result<T> = try {
        Result.Success(operation())
    } catch (failure: Result.Failure) {
        failure
    } catch (e: Throwable) {
        Result.IoError(e.message ?: "IO error")
    }
}
