/*
 * Sets the element's highlight flag to the caller's predicate applied to its barcode item.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

internal fun <T> updateHighlight(
    barcodeElement: BarcodeElement<T>,
    shouldHighlight: (BarcodeItem) -> Boolean,
) {
    barcodeElement.shouldHighlight = shouldHighlight(barcodeElement.barcodeItem)
}
