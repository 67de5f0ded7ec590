/*
 * Waits the given number of milliseconds, then emits a timeout error as the host's close action.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import kotlinx.coroutines.delay

internal suspend fun DocumentScannerHostViewModel.cancelOnTimeout(
    autoCancelTimeout: Int,
) {
    delay(autoCancelTimeout.toLong())
    closeAction.emit(
        Result.TimeoutError("Canceled by time out")
    )
}
