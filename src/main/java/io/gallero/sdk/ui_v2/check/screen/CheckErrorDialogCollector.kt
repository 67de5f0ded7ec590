package io.gallero.sdk.ui_v2.check.screen

import io.gallero.sdk.ui_v2.check.screen.BaseCheckScannerViewModel.CheckScanningState
import io.gallero.sdk.ui_v2.common.components.GalleroDialogHandler

import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each scanning state to the matching error dialog handler; states
 * without a dialog are passed on as null.
 */
class CheckErrorDialogCollector(
  private val downstream: FlowCollector<GalleroDialogHandler?>,
  private val model: BaseCheckScannerViewModel,
) : FlowCollector<CheckScanningState> {
  override suspend fun emit(value: CheckScanningState) {
    // A dialog handler is requested for every error state that arrives, including repeated ones.
    val handler: GalleroDialogHandler? =
      when (value) {
        CheckScanningState.ErrorCheck ->
          model.noCheckDetectedAlert()
        CheckScanningState.ErrorNoDocumentImage ->
          model.imageNotGoodAlertDialog()
        else ->
          null
      }
    // Null is emitted rather than skipped, so collectors learn when no dialog applies.
    downstream.emit(handler)
  }
}
