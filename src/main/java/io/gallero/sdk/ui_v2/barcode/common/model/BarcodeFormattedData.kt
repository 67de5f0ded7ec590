/*
 * Holds one scanned barcode's display data: texts, an optional image, counts, loading and error
 * flags, the source item and a timestamp.
 */
package io.gallero.sdk.ui_v2.barcode.common.model

import android.graphics.Bitmap

import io.gallero.sdk.barcode.BarcodeItem

/**
 * By default the count is 1 and the expected count is Int.MAX_VALUE.
 */
data class BarcodeFormattedData(
    val uuid: String,
    val title: String,
    val subtitle: String,
    val barcodeImage: String? = null,
    val barcodeImageBitmap: Bitmap? = null,
    val count: Int = 1,
    val expectedCount: Int = Int.MAX_VALUE,
    val isLoading: Boolean = false,
    val isError: Boolean = false,
    val barcodeItem: BarcodeItem? = null,
    val timestamp: Long? = null
)
