/*
 * Reports cancelling the image-quality alert to closeAction as OperationCanceledError.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result

internal suspend fun BaseCheckScannerViewModel.emitImageNotGoodCancel() {
  closeAction.emit(Result.OperationCanceledError("Canceled by user"))
}
