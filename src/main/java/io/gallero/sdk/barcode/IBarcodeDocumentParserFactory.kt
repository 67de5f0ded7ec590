/*
 * Creates document parsers, defaulting to BarcodeDocumentFormats.all as the accepted formats.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result

interface IBarcodeDocumentParserFactory {
    fun create(acceptedFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormats.all): Result<BarcodeDocumentParser>
}
