/*
 * Pairs a barcode item with a count for the scanner UI, and converts both to and from a map, JSON
 * and a Parcel. close releases the wrapped item.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.common.toMap
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class BarcodeScannerUiItem(
        val barcode: BarcodeItem,
        val count: Int
) : Parcelable, AutoCloseable {

    /**
     * count accepts any Number, so a parsed value such as 2.0 becomes 2 through toInt.
     */
    constructor(source: Map<String, Any?>) : this(
            barcode = (BarcodeItem(source.getValue("barcode") as Map<String, Any?>)),
            count = (source.getValue("count") as Number).toInt()
    )

    constructor(json: JSONObject) : this(
            toMap(json)
    )

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        val json = JSONObject()
        json.put("barcode", barcode.toJson(config))
        json.put("count", count)
        return json
    }

    /**
     * The copy gets its own barcode from barcode.clone rather than sharing this instance's
     * barcode.
     */
    fun clone(): BarcodeScannerUiItem {
        return copy(barcode = barcode.clone())
    }

    /**
     * The flag is not parcelled, so an unparcelled instance starts as not closed. It makes close
     * call barcode.close at most once for each instance.
     */
    @IgnoredOnParcel
    private var _closed = false
    override fun close() {
        if (_closed) return
        barcode.close()
        _closed = true
    }
}
