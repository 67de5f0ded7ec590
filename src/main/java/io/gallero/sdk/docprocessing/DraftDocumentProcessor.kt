package io.gallero.sdk.docprocessing

import io.gallero.sdk.entity.DocumentDraft
import java.io.IOException

/** Makes the document file of a document draft. */
internal interface DraftDocumentProcessor {
    @Throws(IOException::class)
    fun processDocument(documentDraft: DocumentDraft): DocumentProcessingResult
}
