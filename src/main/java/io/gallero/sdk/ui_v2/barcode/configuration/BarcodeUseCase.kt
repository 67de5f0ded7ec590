/*
 * Sealed base for three scanning modes, each supplying its own clone, _type tag and toJson. The
 * companion's invoke picks the subclass from the map's "_type" entry and passes the whole map to
 * that subclass's constructor, while the factory methods return modes built with their default
 * settings.
 */
package io.gallero.sdk.ui_v2.barcode.configuration

import android.os.Parcelable
import io.gallero.sdk.common.ToJsonConfiguration
import org.json.JSONObject

/**
 * `BarcodeUseCase` represents the various scanning modes available in the barcode scanner.
 * Each scanning mode defines a specific behavior or use case for barcode scanning.
 */
sealed class BarcodeUseCase : Parcelable {

    abstract fun clone(): BarcodeUseCase

    abstract val _type: String

    abstract fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject

    companion object {
        @JvmStatic
        operator fun invoke(src: Map<String, Any?>): BarcodeUseCase {
            return when (src["_type"]) {
                "SingleScanningMode" -> SingleScanningMode(src)
                "MultipleScanningMode" -> MultipleScanningMode(src)
                "FindAndPickScanningMode" -> FindAndPickScanningMode(src)
                else -> {
                    // A map with no "_type" key reads as null and also ends here, so the message
                    // shows null.
                    throw IllegalArgumentException("Unknown child class name: ${src["_type"]}")
                }
            }
        }

        @JvmStatic
        fun singleScanningMode(): SingleScanningMode {
            return SingleScanningMode()
        }

        @JvmStatic
        fun multipleScanningMode(): MultipleScanningMode {
            return MultipleScanningMode()
        }

        @JvmStatic
        fun findAndPickScanningMode(): FindAndPickScanningMode {
            return FindAndPickScanningMode()
        }
    }
}
