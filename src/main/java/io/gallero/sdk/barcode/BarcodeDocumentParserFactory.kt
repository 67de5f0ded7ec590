/*
 * Creates parsers by handing the accepted formats straight to
 * GalleroSdkBarcodeDocumentParser.create, returning its Result unchanged.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result

class BarcodeDocumentParserFactory : IBarcodeDocumentParserFactory {
    override fun create(acceptedFormats: List<BarcodeDocumentFormat>): Result<BarcodeDocumentParser> {
        return GalleroSdkBarcodeDocumentParser.create(acceptedFormats)
    }
}
