/*
 * Passes a retry click on the error dialog to the single-scanning view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class SingleRetryErrorDialogClick(
    private val viewModel: SingleScanningUseCaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRetryErrorDialogClicked()
    }
}
