/*
 * Names the document formats parsed from barcodes. The JSON form is the constant's name, and
 * fromJson throws IllegalArgumentException for any other string.
 */
package io.gallero.sdk.barcode

/**
 * Document formats that barcodes carry.
 */
enum class BarcodeDocumentFormat {
    AAMVA,
    BOARDING_PASS,
    DE_MEDICAL_PLAN,
    MEDICAL_CERTIFICATE,
    ID_CARD_PDF_417,
    SEPA,
    SWISS_QR,
    VCARD,
    GS1,
    HIBC,
    BRITISH_COLUMBIA_DRIVER_LICENSE;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): BarcodeDocumentFormat = valueOf(json)
    }
}
