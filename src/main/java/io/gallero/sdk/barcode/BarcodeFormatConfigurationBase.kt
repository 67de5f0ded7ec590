package io.gallero.sdk.barcode

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * Configuration of the barcode formats a scanner decodes. The serialized form names its concrete
 * class in a "_type" entry.
 */
abstract class BarcodeFormatConfigurationBase : Parcelable {
    abstract val _type: String
    abstract fun clone(): BarcodeFormatConfigurationBase
    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        @JvmStatic
        operator fun invoke(source: Map<String, Any?>): BarcodeFormatConfigurationBase = when (source["_type"]) {
            "BarcodeFormatCommonConfiguration" -> BarcodeFormatCommonConfiguration(source)
            "BarcodeFormatDataMatrixConfiguration" -> BarcodeFormatDataMatrixConfiguration(source)
            else -> throw IllegalArgumentException("Unknown child class name: ${source["_type"]}")
        }
    }
}
