/*
 * Declares the extraction engine. run processes one image into a DocumentDataExtractionResult,
 * setConfiguration defaults to a fresh configuration, and verifyDocument turns a list of document
 * parts into a DocumentVerificationReport.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef

interface DocumentDataExtractor {
    fun clearResult()

    fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration

    fun run(image: ImageRef): Result<DocumentDataExtractionResult>

    fun setConfiguration(configuration: DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration()): Result<Unit>

    fun verifyDocument(documentParts: List<GenericDocument>): Result<DocumentVerificationReport>
}
