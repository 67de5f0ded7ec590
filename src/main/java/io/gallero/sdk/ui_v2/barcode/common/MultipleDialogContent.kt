/*
 * Hosts two independent modal dialogs for multiple-scanning mode. The count editor is visible
 * whenever countEditDialog emits non-null data, and the error dialog is visible while
 * showErrorDialog is true. Both casts throw ClassCastException if the view model or the use case
 * is of another type. Cancel clicks and outside clicks go to the view model's handlers, and retry
 * goes through RetryErrorDialogAction.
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
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.common.components.GalleroModalDialog
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode

@Composable
internal fun MultipleUseCaseDialogs(
    viewModel: BaseBarcodeViewModel,
    configuration: BarcodeScannerScreenConfiguration,
) {
    val useCaseViewModel = viewModel as MultipleScanningUseCaseViewModel
    val useCase = configuration.useCase as MultipleScanningMode
    // Delegating with by recomposes this function on each emission, so visibility and content both
    // follow the latest value.
    val dialogData by useCaseViewModel.countEditDialog.collectAsState()
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        dialogAlignment = Alignment.Center,
        showDialog = dialogData != null,
        dialogColor = useCase.manualCountEditDialog.sheetColor.colorOrPalette(),
        modalOverlayColor = useCase.manualCountEditDialog.modalOverlayColor.colorOrPalette(),
        onOutsideClick = useCaseViewModel::onCancelBarcodeCounter,
    ) {
        // The count dialog shows only while the dialog data is non-null; null hides it.
        AnimatedContent(dialogData) { data ->
            if (data != null) {
                // The count callback captures this data's uuid, so the new count goes to the item
                // that opened the editor.
                UpdateItemCountDialog(
                    useCase.manualCountEditDialog,
                    data,
                    useCaseViewModel::onCancelBarcodeCounter,
                    { count -> useCaseViewModel.onSetBarcodeCounter(data.uuid, count) }
                )
            }
        }
    }

    // An outside click on the error dialog dismisses it, the same as the discard action.
    GalleroModalDialog(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 56.dp),
        showDialog = useCaseViewModel.showErrorDialog.collectAsState().value,
        dialogColor = useCase.barcodeInfoMapping.sheetColor.colorOrPalette(),
        modalOverlayColor = useCase.barcodeInfoMapping.modalOverlayColor.colorOrPalette(),
        onOutsideClick = useCaseViewModel::onCancelErrorDialogClick,
    ) {
        // Discard and retry lead to different view model handlers, and only discard matches the
        // outside-click behaviour.
        BarcodeInfoDialogError(
            config = useCase.barcodeInfoMapping,
            discardClick = useCaseViewModel::onCancelErrorDialogClick,
            retryClick = RetryErrorDialogAction(useCaseViewModel),
        )
    }
}
