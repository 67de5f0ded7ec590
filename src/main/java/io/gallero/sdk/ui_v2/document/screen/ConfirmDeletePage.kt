/*
 * Removes one page by UUID and calls goBack on the main dispatcher only when no pages remain.
 */
package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.withContext

internal suspend fun DocumentScannerHostViewModel.confirmDeletePage(pageUuid: String) {
    document.removePage(pageUuid)
    if (document.pages.isEmpty()) {
        withContext(mainDispatcher) {
            goBack()
        }
    }
}
