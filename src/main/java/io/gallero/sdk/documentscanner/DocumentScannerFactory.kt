package io.gallero.sdk.documentscanner

import io.gallero.common.Result

/** Creates document scanners with the SDK's document scanner configuration. */
class DocumentScannerFactory(private val configuration: DocumentScannerConfiguration) : IDocumentScannerFactory {
    override fun create(): Result<DocumentScanner> = GalleroSdkDocumentScanner.create(configuration)
}
