package io.gallero.sdk.barcode

import io.gallero.common.Result

class BarcodeDocumentParserFactory : IBarcodeDocumentParserFactory {
    @Suppress("UNCHECKED_CAST")
    override fun create(acceptedFormats: List<BarcodeDocumentFormat>): Result<BarcodeDocumentParser> {
        // The generic type is erased, so this cast is never checked at runtime.
        return GalleroSdkBarcodeDocumentParser.create(acceptedFormats) as Result<BarcodeDocumentParser>
    }
}
