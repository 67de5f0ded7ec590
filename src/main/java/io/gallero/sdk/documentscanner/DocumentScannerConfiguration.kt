package io.gallero.sdk.documentscanner

/**
 * Configuration for [DocumentScanner].
 *
 * @property engineMode - The engine that detects documents.
 * @property parameters - What a detected document must meet to be accepted.
 */
data class DocumentScannerConfiguration(
    var engineMode: DocumentScannerEngineMode = DocumentScannerEngineMode.ML,
    var parameters: DocumentScannerParameters = DocumentScannerParameters()
) {
    fun clone(): DocumentScannerConfiguration = copy(parameters = parameters.copy(
        partiallyVisibleDocumentConfiguration = parameters.partiallyVisibleDocumentConfiguration.clone()))
}
