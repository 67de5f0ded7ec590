package io.gallero.sdk.persistence.document

import java.io.File

/** Keeps each document in its own directory under [documentsDirectory]. */
abstract class DocumentStorage(val documentsDirectory: File) {

    fun getDocumentDir(documentId: String): File = documentsDirectory.resolve(documentId)

    /** Ids of the directories that hold a stored document. */
    fun getStoredDocumentIds(): List<String> =
        documentsDirectory.listFiles { file -> file.resolve(DOCUMENT_DATA_FILE_NAME).exists() }?.map { it.name }?.sorted() ?: emptyList()

    companion object {
        /** The file in a document's directory that holds its [io.gallero.page.DocumentData]. */
        const val DOCUMENT_DATA_FILE_NAME = "document.json"
    }
}
