/*
 * Holds fixed lookup tables, exposed through the companion, that tie each document format to the
 * barcode symbologies it can be read from. Instances carry no state. Every constructor ends in the
 * empty primary one, cloning builds a fresh empty object, and serializing gives an empty JSON
 * object. So a round trip through JSON or a Parcel always rebuilds an equivalent instance.
 */
package io.gallero.sdk.barcode

import android.os.Parcelable

import io.gallero.common.toMap
import io.gallero.sdk.common.ToJsonConfiguration

import kotlinx.parcelize.Parcelize

import org.json.JSONObject

/**
 * Utility class for mapping between [BarcodeDocumentFormat]s and [BarcodeFormat]s.
 */
@Parcelize
class BarcodeDocumentFormats() : Parcelable {

    // The source map carries no data for this class.
    constructor(source: Map<String, Any?>) : this()

    /**
     * The JSON is turned into a map and handed to the map constructor, which discards it, so any
     * JSON, including an empty object, yields the same empty instance.
     */
    constructor(json: JSONObject) : this(json.toMap())

    /**
     * There are no fields to copy, so a new empty instance is a complete copy.
     */
    fun clone_2(): BarcodeDocumentFormats = BarcodeDocumentFormats()

    /**
     * With no properties to write, the result is always an empty JSON object and the configuration
     * has no effect on it.
     */
    fun toJson(config: ToJsonConfiguration = ToJsonConfiguration.default()): JSONObject {
        return JSONObject()
    }

    /**
     * Both tables are built once, when the companion is first loaded. documentBarcodeFormats has a
     * key for each of the eleven entries in all, so looking up any format taken from all finds a
     * list. For example, BOARDING_PASS maps to PDF_417, AZTEC and QR_CODE, so a scanner set up for
     * boarding passes needs all three symbologies enabled.
     */
    companion object {
        /**
         * Returns a list with all known document formats.
         */
        @JvmStatic
        val all: List<BarcodeDocumentFormat> = listOf(
            BarcodeDocumentFormat.AAMVA,
            BarcodeDocumentFormat.BOARDING_PASS,
            BarcodeDocumentFormat.DE_MEDICAL_PLAN,
            BarcodeDocumentFormat.MEDICAL_CERTIFICATE,
            BarcodeDocumentFormat.ID_CARD_PDF_417,
            BarcodeDocumentFormat.SEPA,
            BarcodeDocumentFormat.SWISS_QR,
            BarcodeDocumentFormat.VCARD,
            BarcodeDocumentFormat.GS1,
            BarcodeDocumentFormat.HIBC,
            BarcodeDocumentFormat.BRITISH_COLUMBIA_DRIVER_LICENSE
        )

        /**
         * Returns a mapping between document formats and barcode formats.
         * Use this map whenever you need to configure the barcode scanner to run document format detection.
         */
        @JvmStatic
        val documentBarcodeFormats: Map<BarcodeDocumentFormat, List<BarcodeFormat>> = mapOf(
            BarcodeDocumentFormat.AAMVA to listOf(BarcodeFormat.PDF_417),
            BarcodeDocumentFormat.ID_CARD_PDF_417 to listOf(BarcodeFormat.PDF_417),
            BarcodeDocumentFormat.SEPA to listOf(BarcodeFormat.QR_CODE),
            BarcodeDocumentFormat.MEDICAL_CERTIFICATE to listOf(BarcodeFormat.PDF_417),
            BarcodeDocumentFormat.DE_MEDICAL_PLAN to listOf(BarcodeFormat.DATA_MATRIX),
            BarcodeDocumentFormat.BOARDING_PASS to listOf(BarcodeFormat.PDF_417, BarcodeFormat.AZTEC, BarcodeFormat.QR_CODE),
            BarcodeDocumentFormat.VCARD to listOf(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX),
            BarcodeDocumentFormat.SWISS_QR to listOf(BarcodeFormat.QR_CODE),
            BarcodeDocumentFormat.GS1 to listOf(
                BarcodeFormat.CODE_128,
                BarcodeFormat.AZTEC,
                BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.DATABAR,
                BarcodeFormat.DATABAR_EXPANDED,
                BarcodeFormat.DATABAR_LIMITED,
                BarcodeFormat.EAN_13,
                BarcodeFormat.EAN_8,
                BarcodeFormat.GS1_COMPOSITE,
                BarcodeFormat.ITF,
                BarcodeFormat.MICRO_PDF_417,
                BarcodeFormat.PDF_417,
                BarcodeFormat.QR_CODE,
                BarcodeFormat.UPC_A,
                BarcodeFormat.UPC_E
            ),
            BarcodeDocumentFormat.HIBC to listOf(
                BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_128,
                BarcodeFormat.AZTEC,
                BarcodeFormat.DATA_MATRIX,
                BarcodeFormat.MICRO_PDF_417,
                BarcodeFormat.PDF_417,
                BarcodeFormat.QR_CODE
            ),
            BarcodeDocumentFormat.BRITISH_COLUMBIA_DRIVER_LICENSE to listOf(BarcodeFormat.PDF_417)
        )

        /**
         * @return Returns a new instance [BarcodeDocumentFormats]
         */
        @JvmStatic
        fun default() = BarcodeDocumentFormats()
    }
}
