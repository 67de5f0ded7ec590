package io.gallero.sdk.ui_v2.barcode.configuration

import io.gallero.sdk.barcode.BarcodeItem
import java.io.Serializable

/** Looks up what a scanned barcode stands for (title, subtitle, image), answering through one of the callbacks. */
interface BarcodeItemMapper : Serializable {
    fun mapBarcodeItem(
        barcodeItem: BarcodeItem,
        resultCallback: BarcodeMappingResultCallback,
        errorCallback: BarcodeMappingErrorCallback,
    )
}

/** Receives the data a [BarcodeItemMapper] found. */
fun interface BarcodeMappingResultCallback {
    fun onResult(result: BarcodeMappedData)
}

/** Told when a [BarcodeItemMapper] found nothing. */
fun interface BarcodeMappingErrorCallback {
    fun onError()
}
