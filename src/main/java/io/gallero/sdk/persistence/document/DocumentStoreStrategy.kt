package io.gallero.sdk.persistence.document

import java.io.File
import java.io.IOException

/** Where the files of generated documents (PDFs and their thumbnails) are kept: in the document's directory. */
class DocumentStoreStrategy(private val documentStorage: DocumentStorage) {

    @Throws(IOException::class)
    fun ensureDocumentDirectory(documentId: String) {
        val dir = documentStorage.getDocumentDir(documentId)
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Couldn't create dir $dir")
    }

    fun getDocumentFile(documentId: String, documentName: String): File = documentStorage.getDocumentDir(documentId).resolve(documentName)

    fun getThumbnailFile(documentId: String): File = documentStorage.getDocumentDir(documentId).resolve("thumbnail.jpg")
}
