package io.gallero.sdk.ui_v2.document.screen.crop

import io.gallero.sdk.ui_v2.document.screen.IDocumentHolder

/**
 * The session that a cropping view model works in: it holds the document and hears when the crop
 * was applied.
 */
interface ICroppingViewModel : IDocumentHolder {
    suspend fun croppingApplied()

    suspend fun updateCurrentPreview()
}
