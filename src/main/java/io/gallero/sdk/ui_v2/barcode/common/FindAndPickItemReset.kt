/*
 * A one-argument function that passes each item id to the view model's onItemReset.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class FindAndPickItemReset(
    private val receiver: FindAndPickUseCaseViewModel
) : (String) -> Unit {
    override fun invoke(itemId: String) = receiver.onItemReset(itemId)
}
