/*
 * Delegates to the model's playBleepSound, suspending until that call returns.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

internal suspend fun BaseDocumentDataExtractorViewModel.playInitBleep() {
    playBleepSound()
}
