/*
 * Suspending extension that only delegates to closeScreenAndDeleteDocument on the host view model.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun DocumentScannerHostViewModel.closeScreenAndDeleteDocumentBlocking() {
    closeScreenAndDeleteDocument()
}
