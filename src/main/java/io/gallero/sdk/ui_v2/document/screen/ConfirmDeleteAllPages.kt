/*
 * Removes every page from the document, then calls goBack on the main dispatcher.
 */
package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.withContext

internal suspend fun DocumentScannerHostViewModel.confirmDeleteAllPages() {
    document.removeAllPages()
    withContext(mainDispatcher) { goBack() }
}
