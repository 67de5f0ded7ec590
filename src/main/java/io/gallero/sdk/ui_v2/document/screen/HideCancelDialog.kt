/*
 * Sets the host view model's showCancelDialog value to false.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun DocumentScannerHostViewModel.hideCancelDialog() {
    showCancelDialog.value = false
}
