package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialog
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogLoading
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode

/**
 * Picks the dialog for the current single-scanning step; every other step renders no dialog.
 */
internal class SingleUseCaseDialogsContent(
    private val mode: SingleScanningMode,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: SingleScanningUseCaseViewModel
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, state: SingleScanningStep) {
        when (state) {
            is SingleScanningStep.LoadingData -> {
                // configuration.useCase must be a SingleScanningMode, otherwise this cast throws
                // ClassCastException.
                BarcodeInfoDialogLoading(
                    mapping = mode.barcodeInfoMapping,
                    mode = configuration.useCase as SingleScanningMode
                )
            }
            is SingleScanningStep.PresentingResult -> {
                BarcodeInfoDialog(
                    mode = configuration.useCase as SingleScanningMode,
                    uiItem = state.data,
                    resultDiscarded = remember(viewModel) { SingleDiscardResultClick(viewModel = viewModel) },
                    resultSubmitted = remember(viewModel) { SingleSubmitResultClick(viewModel = viewModel) }
                )
            }
            is SingleScanningStep.MappingFailure -> {
                BarcodeInfoDialogError(
                    mapping = mode.barcodeInfoMapping,
                    errorDialogCancelled = remember(viewModel) {
                        SingleCancelErrorDialogClick(
                            viewModel = viewModel
                        )
                    },
                    errorDialogRetried = remember(viewModel) {
                        SingleRetryErrorDialogClick(
                            viewModel = viewModel
                        )
                    }
                )
            }
            else -> {
                // Do nothing
            }
        }
    }
}
