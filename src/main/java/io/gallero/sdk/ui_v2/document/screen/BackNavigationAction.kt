/*
 * Resolves the host view model only when called, then awaits its goBack.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun backNavigationAction(hostViewModel: () -> DocumentScannerHostViewModel) {
    hostViewModel().goBack()
}
