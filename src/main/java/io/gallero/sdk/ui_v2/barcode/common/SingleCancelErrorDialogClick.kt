/*
 * Passes a cancel click on the error dialog to the single-scanning view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class SingleCancelErrorDialogClick(
    private val viewModel: SingleScanningUseCaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelErrorDialogClick()
    }
}
