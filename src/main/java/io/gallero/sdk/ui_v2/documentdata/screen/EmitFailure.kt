/*
 * Passes a given failure result unchanged to the model's closeAction.
 */
package io.gallero.sdk.ui_v2.documentdata.screen

import io.gallero.common.Result

internal suspend fun BaseDocumentDataExtractorViewModel.emitFailure(failure: Result.Failure) {
    closeAction.emit(failure)
}
