package io.gallero.sdk.documentscanner

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/** Finds documents in images. */
interface DocumentScanner {
    /** Detects the document in [image]. */
    fun run(image: ImageRef): Result<DocumentDetectionResult>

    /** Detects the document in [image] and crops the image to it. */
    fun scan(image: ImageRef): Result<DocumentScanningResult>

    fun setConfiguration(configuration: DocumentScannerConfiguration): Result<Unit>

    fun copyCurrentConfiguration(): DocumentScannerConfiguration

    /** Forgets what earlier frames accumulated. */
    fun clearResult()
}
