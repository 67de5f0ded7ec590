/*
 * After a document is processed, records two values on the entity: the output file's size in bytes
 * and the thumbnail file's path. Both files are resolved through the store strategy from the
 * document's id.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.persistence.document.DocumentStoreStrategy

@Suppress("Unused")
internal class DocumentProcessorMonitor(
    private val documentStoreStrategy: DocumentStoreStrategy
) : ProcessorMonitor<io.gallero.sdk.entity.Document> {

    override fun onProcessed(objectToProcess: io.gallero.sdk.entity.Document) {
        val id = objectToProcess.id
        val documentFile = documentStoreStrategy.getDocumentFile(id, objectToProcess.name)
        val thumbnailFile = documentStoreStrategy.getThumbnailFile(id)
        // File.length() returns 0 when the file does not exist, so a missing output file records a
        // size of 0.
        objectToProcess.size = documentFile.length()
        objectToProcess.thumbnailUri = thumbnailFile.path
    }
}
