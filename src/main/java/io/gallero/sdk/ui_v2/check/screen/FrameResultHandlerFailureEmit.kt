/*
 * Passes a frame-result failure to closeAction without changing it.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result

internal suspend fun BaseCheckScannerViewModel.emitFrameResultFailure(failure: Result.Failure) {
  closeAction.emit(failure)
}
