/*
 * Pops the navigation back stack; does nothing when navController() returns null.
 */
package io.gallero.sdk.ui_v2.document.screen

internal suspend fun DocumentScannerHostViewModel.popBackToRetakePage() {
    navController()?.popBackStack()

}
