package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.getOrDefault
import io.gallero.sdk.docprocessing.Document

internal suspend fun DocumentScannerHostViewModel.loadOrCreateDocument(): Document {
    val uuid = configuration.documentUuid ?: "_draft_document_uuid_"

    // Only a caller-supplied uuid gets the existence check; the draft placeholder skips it.
    if (uuid != "_draft_document_uuid_") {
        val exist = documentApi.isDocumentExist(uuid).getOrDefault(false)
        if (!exist) {
            // Execution still falls through to load-or-create below once this returns.
            closeCameraOnDocumentNotExist(uuid)
        }
    }

    // Falls back to a new draft document when none can be loaded
    return documentApi.loadDocument(uuid).getOrNull() ?: Document(
        documentStorage,
        pageFileStorage,
        fileIOProcessor,
        documentRepository,
        uuid,
        true,
        configuration.outputSettings.documentImageSizeLimit
    )
}
