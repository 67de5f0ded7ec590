package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.components.GalleroAlert

@Composable
internal fun FindAndPickUseCaseDialogs(
    viewModel: BarcodeScannerInternalViewModel,
    scanningMode: FindAndPickScanningMode,
    configuration: BarcodeScannerScreenConfiguration,
) {
    // Throws ClassCastException unless the view model is a FindAndPickUseCaseViewModel.
    val useCaseViewModel =
        viewModel as FindAndPickUseCaseViewModel
    // Keyed on the state, so switching dialogs animates; None shows nothing.
    AnimatedContent(
        viewModel.state
    ) { state ->
        when (state) {
            is FindAndPickUseCaseViewModel.FindAndPickDialogEditCount -> {
                // Read from configuration.useCase rather than scanningMode; throws unless it is a
                // FindAndPickScanningMode.
                val manualCountEditDialog =
                    (configuration.useCase as FindAndPickScanningMode).manualCountEditDialog

                // The uuid is taken from this state, so the new count goes to the item the dialog
                // opened for.
                UpdateItemCountDialog(
                    manualCountEditDialog,
                    state.data,
                    useCaseViewModel::onCancelBarcodeCounter,
                    { count -> useCaseViewModel.onSetBarcodeCounter(state.data.uuid, count) }
                )
            }

            FindAndPickUseCaseViewModel.FindAndPickDialogConfirmation -> {
                val confirmationAlertDialog = scanningMode.confirmationAlertDialog

                GalleroAlert(
                    alertDialog = confirmationAlertDialog,
                    confirmBtnFunction = useCaseViewModel::onSubmitApproved,
                    dismissBtnFunction = useCaseViewModel::onConfirmationDiscarded,
                )
            }

            // Uses the same callbacks as the confirmation alert; only the alert content differs.
            FindAndPickUseCaseViewModel.FindAndPickDialogPartial -> {
                val partialScannedAlertDialog = scanningMode.partialScannedAlertDialog

                GalleroAlert(
                    alertDialog = partialScannedAlertDialog,
                    confirmBtnFunction = useCaseViewModel::onSubmitApproved,
                    dismissBtnFunction = useCaseViewModel::onConfirmationDiscarded,
                )
            }

            FindAndPickUseCaseViewModel.None -> Unit
        }
    }
}
