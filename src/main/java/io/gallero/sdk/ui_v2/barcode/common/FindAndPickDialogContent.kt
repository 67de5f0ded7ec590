/*
 * Shows the find-and-pick dialogs inside one shared modal. The view model's dialog state picks
 * both the modal's colors and, through AnimatedContent, which content appears: the count editor,
 * the confirmation alert or the partial-scan alert. Whether the modal is visible comes from a
 * separate showDialog flow, so the state and the visibility flag are read independently. Both
 * alerts send OK to onSubmitApproved and cancel to onConfirmationDiscarded, and a click outside
 * always calls onCancelBarcodeCounter.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.components.GalleroModalDialog
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.common.components.GalleroAlert

@Composable
internal fun FindAndPickUseCaseDialogs(
    viewModel: BaseBarcodeViewModel,
    scanningMode: FindAndPickScanningMode,
    configuration: BarcodeScannerScreenConfiguration,
) {
    // The cast throws ClassCastException unless the caller passes a FindAndPickUseCaseViewModel.
    val useCaseViewModel =
        viewModel as FindAndPickUseCaseViewModel
    val dialog by useCaseViewModel.dialog.collectAsState()
    // The colors follow the current state. For example, Confirmation takes the confirmation
    // alert's background and overlay, while both None and the edit-count state fall through to the
    // manual count sheet colors.
    val (backgroundColor, overlayColor) = when (dialog) {
        FindAndPickUseCaseViewModel.FindAndPickDialogConfirmation ->
            scanningMode.confirmationAlertDialog.background to scanningMode.confirmationAlertDialog.modalOverlayColor
        FindAndPickUseCaseViewModel.FindAndPickDialogPartial ->
            scanningMode.partialScannedAlertDialog.background to scanningMode.partialScannedAlertDialog.modalOverlayColor
        else -> scanningMode.manualCountEditDialog.sheetColor to scanningMode.manualCountEditDialog.modalOverlayColor
    }
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        dialogAlignment = Alignment.Center,
        showDialog = useCaseViewModel.showDialog.collectAsState().value,
        dialogColor = backgroundColor.colorOrPalette(),
        modalOverlayColor = overlayColor.colorOrPalette(),
        onOutsideClick = useCaseViewModel::onCancelBarcodeCounter,
    ) {
    // When the dialog value changes, the old content animates out and the new one animates in.
    // None renders nothing, so nothing is drawn inside the modal for that state.
    AnimatedContent(dialog) { state ->
        when (state) {
            is FindAndPickUseCaseViewModel.FindAndPickDialogEditCount -> {
                val manualCountEditDialog =
                    (configuration.useCase as FindAndPickScanningMode).manualCountEditDialog

                // The count callback passes the edited item's uuid along with the new count, so
                // the view model updates that one item.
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
                    config = confirmationAlertDialog,
                    okClick = useCaseViewModel::onSubmitApproved,
                    cancelClick = useCaseViewModel::onConfirmationDiscarded,
                )
            }

            FindAndPickUseCaseViewModel.FindAndPickDialogPartial -> {
                val partialScannedAlertDialog = scanningMode.partialScannedAlertDialog

                // This alert uses the same OK and cancel handlers as the confirmation alert; only
                // its config differs.
                GalleroAlert(
                    config = partialScannedAlertDialog,
                    okClick = useCaseViewModel::onSubmitApproved,
                    cancelClick = useCaseViewModel::onConfirmationDiscarded,
                )
            }

            FindAndPickUseCaseViewModel.None -> Unit
        }
    }
}
}
