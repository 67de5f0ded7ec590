package io.gallero.sdk.documentscanner

/**
 * Configuration for [DocumentScanner].
 *
 * @property engineMode - The engine that detects documents.
 */
data class DocumentScannerConfiguration(
    var engineMode: DocumentScannerEngineMode = DocumentScannerEngineMode.ML
) {
    fun clone(): DocumentScannerConfiguration = copy()
}
