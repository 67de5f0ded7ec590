package io.gallero.sdk.barcode

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How barcodes found over several frames are put together: those seen within [accumulationTime]
 * ms are reported together; with [removeUnconnectedResults], ones not seen again are dropped.
 */
@Parcelize
data class BarcodeAccumulationConfiguration(
    val accumulationTime: Int = 500,
    val removeUnconnectedResults: Boolean = false,
) : Parcelable {
    constructor(source: Map<String, Any?>) : this(
        (source["accumulationTime"] as Number?)?.toInt() ?: 500,
        source["removeUnconnectedResults"] as Boolean? ?: false,
    )

    companion object {
        @JvmStatic
        fun default() = BarcodeAccumulationConfiguration()
    }
}
