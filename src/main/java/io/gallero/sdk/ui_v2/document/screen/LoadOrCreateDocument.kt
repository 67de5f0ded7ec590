/*
 * Picks the configured document UUID or the draft UUID, checks that non-draft UUIDs exist, then
 * loads that document or builds a new Document with the same UUID.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.getOrDefault
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ui_v2.document.DocConstants

internal suspend fun DocumentScannerHostViewModel.loadOrCreateDocument(): Document {
    val uuid = configuration.documentUuid ?: DocConstants.DRAFT_DOCUMENT_UUID

    if (uuid != DocConstants.DRAFT_DOCUMENT_UUID) {
        // A failed existence check counts as not existing, through getOrDefault(false).
        val exist = documentApi.isDocumentExist(uuid).getOrDefault(false)
        if (!exist) {
            // Loading is still attempted after this call for the same UUID.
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
