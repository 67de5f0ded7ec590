package io.gallero.sdk.barcode

/**
 * Configuration common to the 2D barcode formats.
 */
abstract class BarcodeFormatTwoDConfigurationBase : BarcodeFormatConfigurationBase() {
    abstract var regexFilter: String
    abstract var minimumSizeScore: Double
    abstract var addAdditionalQuietZone: Boolean
    abstract override fun clone(): BarcodeFormatTwoDConfigurationBase
}
