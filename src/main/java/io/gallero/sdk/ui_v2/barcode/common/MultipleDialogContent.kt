package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.barcode.components.UpdateItemCountDialog
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode

@Composable
internal fun MultipleUseCaseDialogs(
    viewModel: BarcodeScannerInternalViewModel,
    configuration: BarcodeScannerScreenConfiguration,
) {
    // Throws ClassCastException unless the view model is a MultipleScanningUseCaseViewModel.
    val useCaseViewModel = viewModel as MultipleScanningUseCaseViewModel
    // The count dialog shows only while manualCountEditDialogData is non-null; null hides it.
    AnimatedContent(
        viewModel.manualCountEditDialogData
    ) { dialogData ->
        if (dialogData != null) {
            // Throws unless configuration.useCase is a MultipleScanningMode.
            val manualCountEditDialog =
                (configuration.useCase as MultipleScanningMode).manualCountEditDialog

            UpdateItemCountDialog(
                manualCountEditDialog,
                dialogData,
                useCaseViewModel::onCancelBarcodeCounter,
                { count -> useCaseViewModel.onSetBarcodeCounter(dialogData.uuid, count) }
            )
        }
    }
}
