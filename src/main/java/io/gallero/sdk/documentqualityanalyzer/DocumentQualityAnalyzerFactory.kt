package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result

class DocumentQualityAnalyzerFactory : IDocumentQualityAnalyzerFactory {
    /**
     * Passes the configuration straight to GalleroSdkDocumentQualityAnalyzer.create and returns
     * its Result.
     */
    override fun create(configuration: DocumentQualityAnalyzerConfiguration): Result<DocumentQualityAnalyzer> {
        return GalleroSdkDocumentQualityAnalyzer.create(configuration)
    }
}
