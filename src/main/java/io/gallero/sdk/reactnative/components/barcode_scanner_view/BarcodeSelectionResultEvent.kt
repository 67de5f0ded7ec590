/*
 * Packages one selected barcode as a "selectBarcodeResult" event, with the item's JSON nested as a
 * map under "result". Here eventName is a stored property set once, not a getter.
 */
package io.gallero.sdk.reactnative.components.barcode_scanner_view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk.reactnative.models.BaseEvent

class BarcodeSelectionResultEvent(
    private val barcodeItem: BarcodeItem
) : BaseEvent {

    override val eventName: String = NAME

    override fun parseData(): WritableMap {
        return Arguments.createMap().apply {
            putMap("result", barcodeItem.toJson().toWritableMap())
        }
    }

    companion object {
        const val NAME = "selectBarcodeResult"
    }
}
