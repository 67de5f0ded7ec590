/*
 * Creates a DocumentDataExtractor and reports any failure through Result.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result

interface IDocumentDataExtractorFactory {
    fun create(configuration: DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration()): Result<DocumentDataExtractor>
}
