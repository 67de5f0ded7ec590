package io.gallero.sdk.barcode.ui.result.model

import io.gallero.sdk.barcode.BarcodeItem

/** A barcode picked on the barcode screen and how many of it were counted. */
data class BarcodeScannerUiItemInternal(val barcode: BarcodeItem, val count: Int)

/** What the barcode screen returns: the zoom it ended with and the barcodes picked. */
data class BarcodeScannerUiResultInternal(val selectedZoomFactor: Double, val items: List<BarcodeScannerUiItemInternal>)
