/*
 * Wraps the view model's retry handler as a plain () -> Unit callback.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class RetryErrorDialogAction(private val viewModel: MultipleScanningUseCaseViewModel) :
    () -> Unit {
    override fun invoke() {
        viewModel.onRetryErrorDialogClicked()
    }
}
