package io.gallero.sdk.persistence.document

import java.io.File
import java.io.IOException

/** Where generated document files (PDFs and their thumbnails) are kept, one directory per document id. */
class DocumentStoreStrategy(private val baseDirectory: File) {

    @Throws(IOException::class)
    fun ensureDocumentDirectory(documentId: String) {
        val dir = baseDirectory.resolve(documentId)
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Couldn't create dir $dir")
    }

    fun getDocumentFile(documentId: String, documentName: String): File = baseDirectory.resolve(documentId).resolve(documentName)

    fun getThumbnailFile(documentId: String): File = baseDirectory.resolve(documentId).resolve("thumbnail.jpg")
}
