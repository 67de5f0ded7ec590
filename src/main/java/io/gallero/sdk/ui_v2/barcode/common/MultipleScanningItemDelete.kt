/*
 * A one-argument function that passes each item id straight to the view model's onItemDelete.
 */
package io.gallero.sdk.ui_v2.barcode.common

internal class MultipleScanningItemDelete(
    private val receiver: MultipleScanningUseCaseViewModel
) : (String) -> Unit {
    override fun invoke(itemId: String) = receiver.onItemDelete(itemId)
}
