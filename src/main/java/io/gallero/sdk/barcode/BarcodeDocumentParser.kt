/*
 * Contract for turning a raw barcode string into a parse result; accepted formats default to the
 * full known list.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result

interface BarcodeDocumentParser {
    fun setConfiguration(acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormats.all): Result<Unit>
    fun copyCurrentAcceptedFormats(): List<BarcodeDocumentFormat>
    fun parse(rawString: String): Result<BarcodeDocumentParserResult>
}
