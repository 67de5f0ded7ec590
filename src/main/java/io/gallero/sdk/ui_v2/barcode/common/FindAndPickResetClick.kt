/*
 * A no-argument function that calls the view model's onResetClick on every invocation.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickResetClick(
    private val receiver: FindAndPickUseCaseViewModel
) : () -> Unit {
    override fun invoke() = receiver.onResetClick()
}
