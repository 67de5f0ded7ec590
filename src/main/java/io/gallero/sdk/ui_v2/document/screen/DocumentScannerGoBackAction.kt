/*
 * Turns the host view model's goBack into a no-argument callback that runs it in a new coroutine.
 */
package io.gallero.sdk.ui_v2.document.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DocumentScannerGoBackAction(
    private val scope: CoroutineScope,
    private val hostViewModel: DocumentScannerHostViewModel
) : Function0<Unit> {

    override fun invoke() {
        // Each call launches its own coroutine, and repeated calls are not merged.
        scope.launch {
            hostViewModel.goBack()
        }
    }
}
