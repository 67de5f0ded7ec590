/*
 * Passes a cancel click on the error dialog to the multiple-scanning view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class MultipleCancelErrorDialogClick(
    private val viewModel: MultipleScanningUseCaseViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelErrorDialogClick()
    }
}
