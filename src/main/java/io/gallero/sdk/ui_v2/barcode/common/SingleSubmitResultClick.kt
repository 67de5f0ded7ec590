/*
 * Passes a submit click on the result dialog to the single-scanning view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class SingleSubmitResultClick(
    private val viewModel: SingleScanningUseCaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onSubmitResultClick()
    }
}
