/*
 * Emits a cancellation result on closeAction, reporting cancellation by the user.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.common.Result

internal suspend fun BaseDocumentDataExtractorViewModel.cancelScanningNoDocument() {
    closeAction.emit(Result.OperationCanceledError("Canceled by user"))
}
