/*
 * Stores whatever the suspending callback returns for the element's barcode item, including null.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

internal suspend fun <T> loadBarcodeData(
    barcodeElement: BarcodeElement<T>,
    getData: suspend (BarcodeItem) -> T?,
) {
    barcodeElement.data = getData(barcodeElement.barcodeItem)
}
