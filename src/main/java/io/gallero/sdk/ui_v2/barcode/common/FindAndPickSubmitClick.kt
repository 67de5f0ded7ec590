/*
 * A no-argument function that calls the view model's onSubmitClick on every invocation.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickSubmitClick(
    private val receiver: FindAndPickUseCaseViewModel
) : () -> Unit {
    override fun invoke() = receiver.onSubmitClick()
}
