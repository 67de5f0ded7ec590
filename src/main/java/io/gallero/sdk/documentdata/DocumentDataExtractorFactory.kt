package io.gallero.sdk.documentdata

import io.gallero.common.Result

internal class DocumentDataExtractorFactory : IDocumentDataExtractorFactory {
    /** Creates a DocumentDataExtractor instance with the given configuration */
    override fun create(configuration: DocumentDataExtractorConfiguration): Result<DocumentDataExtractor> {
        // Creation failures are reported through the returned Result.
        return GalleroSdkDocumentDataExtractor.create(configuration)
    }
}
