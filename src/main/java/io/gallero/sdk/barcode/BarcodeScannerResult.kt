/*
 * Holds the barcodes found in one image and their JSON form, and owns their native-backed parts.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * The barcodes found in one image.
 */
@Parcelize
data class BarcodeScannerResult(
    val barcodes: List<BarcodeItem>,
    val success: Boolean = barcodes.isNotEmpty()
) : AutoCloseable, Parcelable {
    /**
     * Closes each item, which releases its document and image; an item ignores repeated closes.
     */
    override fun close() = barcodes.forEach { it.close() }

    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject = JSONObject().apply {
        put("barcodes", JSONArray().apply { barcodes.forEach { put(it.toJson(config)) } })
        // Writes success as stored. It defaults to whether any barcode was found but can be passed
        // otherwise.
        put("success", success)
    }
}
