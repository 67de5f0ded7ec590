/*
 * Creates a DocumentQualityAnalyzer and reports any failure through Result.
 */
package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result

interface IDocumentQualityAnalyzerFactory {
    fun create(configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()): Result<DocumentQualityAnalyzer>
}
