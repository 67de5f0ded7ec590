/*
 * Passes the given page UUID straight to reviewRetakePage.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun DocumentScannerHostViewModel.retakePageFromReview(pageUuid: String) {
    reviewRetakePage(pageUuid)
}
