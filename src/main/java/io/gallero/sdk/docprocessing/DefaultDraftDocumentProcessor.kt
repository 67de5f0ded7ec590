/*
 * Turns a document draft into its composed output. It first makes sure the document's directory
 * exists. Then the composer chosen for that document writes the draft's pages using the draft's
 * PDF configuration. Finally the monitor updates the entity's metadata, and the entity, pages and
 * output file are returned together.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.docprocessing.compose.ComposerFactory
import io.gallero.sdk.docprocessing.compose.PagesInput
import io.gallero.sdk.entity.DocumentDraft
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.util.log.LoggerProvider

import java.io.IOException

internal class DefaultDraftDocumentProcessor(
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val composerFactory: ComposerFactory,
    private val documentProcessorMonitor: ProcessorMonitor<io.gallero.sdk.entity.Document>
) : DraftDocumentProcessor {

    private val logger = LoggerProvider.getLogger()

    @Throws(IOException::class)
    private fun composeDocumentPages(document: io.gallero.sdk.entity.Document, pages: List<Page>, configuration: PdfConfiguration) {
        // This runs before composing so the composer has a directory to write into.
        documentStoreStrategy.ensureDocumentDirectory(document.id)
        val composer = composerFactory.composerForDocument(document)
        logger.d("Processing", "(${document.name}) Using composer: ${composer.javaClass.simpleName}")
        composer.composeDocument(document, PagesInput(pages, configuration))
    }

    @Throws(IOException::class)
    override fun processDocument(documentDraft: DocumentDraft): DocumentProcessingResult {
        val document = documentDraft.document
        composeDocumentPages(document, documentDraft.pages, documentDraft.pdfConfig)
        // The monitor is called only after composing succeeds, so it reads the finished file's
        // size. An IOException from composing propagates and skips this call.
        documentProcessorMonitor.onProcessed(document)
        // The output file is resolved from the same id and name the monitor used.
        return DocumentProcessingResult(
            document = document,
            pages = documentDraft.pages,
            documentFile = documentStoreStrategy.getDocumentFile(document.id, document.name)
        )
    }
}
