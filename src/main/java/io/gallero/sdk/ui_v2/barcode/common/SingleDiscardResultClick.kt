/*
 * Passes a discard click on the result dialog to the single-scanning view model.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class SingleDiscardResultClick(
    private val viewModel: SingleScanningUseCaseViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onDiscardResultClick()
    }
}
