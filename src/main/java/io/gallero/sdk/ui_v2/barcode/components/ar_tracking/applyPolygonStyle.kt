/*
 * Recomputes an element's polygon style by passing the default style and the element's barcode
 * item to the supplied style function.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import io.gallero.sdk.barcode.BarcodeItem

internal fun <T> applyPolygonStyle(
    getPolygonStyle: (styleConfig: BarcodePolygonStyle, BarcodeItem) -> BarcodePolygonStyle,
    defaultPolygonStyle: BarcodePolygonStyle,
    barcodeElement: BarcodeElement<T>,
) {
    barcodeElement.polygonStyle = getPolygonStyle(
        defaultPolygonStyle,
        barcodeElement.barcodeItem
    ) // Apply the current state of the style
}
