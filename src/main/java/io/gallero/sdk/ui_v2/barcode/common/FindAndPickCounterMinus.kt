/*
 * A one-argument function that passes each item id straight to the view model's onCounterMinus.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickCounterMinus(
    private val receiver: FindAndPickUseCaseViewModel
) : (String) -> Unit {
    override fun invoke(itemId: String) = receiver.onCounterMinus(itemId)
}
