/*
 * Names the barcode symbologies. The JSON form is the constant's name, and fromJson throws
 * IllegalArgumentException for any unknown string.
 */
package io.gallero.sdk.barcode

/**
 * Barcode symbologies.
 */
enum class BarcodeFormat {
    AZTEC,
    CODE_39,
    CODE_128,
    DATA_MATRIX,
    DATABAR,
    DATABAR_EXPANDED,
    DATABAR_LIMITED,
    EAN_8,
    EAN_13,
    GS1_COMPOSITE,
    ITF,
    MICRO_PDF_417,
    PDF_417,
    QR_CODE,
    UPC_A,
    UPC_E;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): BarcodeFormat = valueOf(json)
    }
}
