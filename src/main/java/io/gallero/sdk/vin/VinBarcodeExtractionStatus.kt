package io.gallero.sdk.vin

/** How reading a VIN from a barcode in the image ended. */
enum class VinBarcodeExtractionStatus {
    /** A barcode holds a VIN whose check digit is right. */
    SUCCESS,
    /** No barcode was found. */
    BARCODE_NOT_FOUND,
    /** A barcode was found, but it holds no valid VIN. */
    INVALID_VIN
}
