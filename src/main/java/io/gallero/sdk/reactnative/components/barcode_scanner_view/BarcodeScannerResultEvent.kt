/*
 * Packages a barcode scan result as a "barcodeScannerResult" event, with the barcodes as an array
 * under the "result" key.
 */
package io.gallero.sdk.reactnative.components.barcode_scanner_view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.reactnative.extensions.toWritableArray
import io.gallero.sdk.reactnative.models.BaseEvent
import org.json.JSONArray

class BarcodeScannerResultEvent(private val barcodeResult: BarcodeScannerResult) : BaseEvent {
    override val eventName: String
        get() = NAME

    override fun parseData(): WritableMap {
        return Arguments.createMap().apply {
            // Each barcode becomes its own JSON entry, kept in the order of
            // barcodeResult.barcodes. An empty list still yields an empty array, not a missing
            // key.
            val barcodeItems = barcodeResult.barcodes.map { it.toJson() }
            putArray("result", JSONArray(barcodeItems).toWritableArray())
        }
    }

    companion object {
        const val NAME = "barcodeScannerResult"
    }
}
