/*
 * Chooses the dialog for the current single-scanning step. While data loads it shows a loading
 * dialog, and a presented result gets a dialog with discard and submit. A mapping failure gets an
 * error dialog with cancel and retry, and any other step shows nothing. Each button calls the
 * matching handler of the single-scanning view model through a small click class.
 */
package io.gallero.sdk.ui_v2.barcode.common

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialog
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogError
import io.gallero.sdk.ui_v2.barcode.components.BarcodeInfoDialogLoading
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode

internal class SingleUseCaseDialogsContent(
    private val mode: SingleScanningMode,
    private val configuration: BarcodeScannerScreenConfiguration,
    private val viewModel: SingleScanningUseCaseViewModel
) {
    /**
     * Each click handler is remembered with viewModel as its key, so the same instance is kept
     * across recompositions while the view model stays the same.
     */
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, state: SingleScanningStep) {
        when (state) {
            is SingleScanningStep.LoadingData -> {
                // The cast throws a ClassCastException if the configured use case is not a
                // SingleScanningMode.
                BarcodeInfoDialogLoading(
                    config = mode.barcodeInfoMapping,
                    useCase = configuration.useCase as SingleScanningMode
                )
            }
            is SingleScanningStep.PresentingResult -> {
                BarcodeInfoDialog(
                    useCase = configuration.useCase as SingleScanningMode,
                    data = state.data,
                    closeClick = remember(viewModel) { SingleDiscardResultClick(viewModel = viewModel) },
                    submitClick = remember(viewModel) { SingleSubmitResultClick(viewModel = viewModel) }
                )
            }
            is SingleScanningStep.MappingFailure -> {
                // Discard closes the error through onCancelErrorDialogClick, and retry calls
                // onRetryErrorDialogClicked.
                BarcodeInfoDialogError(
                    config = mode.barcodeInfoMapping,
                    discardClick = remember(viewModel) {
                        SingleCancelErrorDialogClick(
                            viewModel = viewModel
                        )
                    },
                    retryClick = remember(viewModel) {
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
