/*
 * Suspend function that ignores its CoroutineScope argument and delegates directly to the host
 * view model's goBack.
 */
package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.CoroutineScope

class GoBackAction(private val hostViewModel: DocumentScannerHostViewModel): suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(param: CoroutineScope) {
        return hostViewModel.goBack()
    }
}
