/*
 * Emits the same user-cancellation result on closeAction as the no-document case.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.common.Result

internal suspend fun BaseDocumentDataExtractorViewModel.cancelScanningTooLong() {
    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
}
