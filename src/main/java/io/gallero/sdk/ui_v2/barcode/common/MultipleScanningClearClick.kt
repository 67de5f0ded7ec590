/*
 * A no-argument function that calls the view model's onClearClick on every invocation.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class MultipleScanningClearClick(
    private val receiver: MultipleScanningUseCaseViewModel
) : () -> Unit {
    override fun invoke() = receiver.onClearClick()
}
