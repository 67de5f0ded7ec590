/*
 * Logs a session failure under the host's tag, with an empty message when it has none, then emits
 * it as the close action.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result
import io.gallero.sdk.util.log.LoggerProvider

internal suspend fun DocumentScannerHostViewModel.reportSessionError(
    error: Result.Failure,
) {
    LoggerProvider.getLogger()
        .e("DocScannerHostViewModel", error.message.orEmpty())
    closeAction.emit(error)
}
