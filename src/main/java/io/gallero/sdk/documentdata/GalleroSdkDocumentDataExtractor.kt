/*
 * Wraps native extraction and verification calls behind the DocumentDataExtractor interface.
 * create builds an instance, runs the native init with the cloned configuration, and starts the
 * disposing timer only after that init succeeds. setConfiguration repeats the native init with the
 * new configuration and swaps the stored clone only on success. The state-changing and running
 * methods are synchronized on the instance. init reads the stored configuration, so that field
 * must always hold one that was accepted.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.image.ImageRef

/**
 * Document data extractor backed by native code that disposes its native resources when idle.
 */
class GalleroSdkDocumentDataExtractor private constructor(
    configuration: DocumentDataExtractorConfiguration
) : SelfDisposable(), DocumentDataExtractor {

    /**
     * The configuration is cloned on entry and on each set, so callers never hold a reference to
     * the stored copy.
     */
    private var configuration: DocumentDataExtractorConfiguration = configuration.clone()

    @Synchronized
    override fun setConfiguration(configuration: DocumentDataExtractorConfiguration): Result<Unit> {
        val result = initNative(configuration)
        // On failure the previous configuration stays stored and the timer is not restarted.
        if (result is Result.Failure) return result
        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    override fun copyCurrentConfiguration(): DocumentDataExtractorConfiguration = configuration.clone()

    @Synchronized
    override fun run(image: ImageRef): Result<DocumentDataExtractionResult> = runDisposing { runNative(image) }

    @Synchronized
    override fun clearResult() = runDisposingNoFail { clearResultNative() }

    @Synchronized
    override fun verifyDocument(documentParts: List<GenericDocument>): Result<DocumentVerificationReport> =
        runDisposing { verifyDocumentNative(documentParts) }

    /**
     * Uses the constructor's configuration or the last one accepted by setConfiguration.
     */
    override fun init(): Result<Unit> = initNative(configuration)

    override external fun disposeNative()

    private external fun initNative(configuration: DocumentDataExtractorConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<DocumentDataExtractionResult>

    private external fun clearResultNative()

    private external fun verifyDocumentNative(documentParts: List<GenericDocument>): Result<DocumentVerificationReport>

    companion object {
        @JvmStatic
        fun create(
            configuration: DocumentDataExtractorConfiguration = DocumentDataExtractorConfiguration()
        ): Result<GalleroSdkDocumentDataExtractor> {
            val extractor = GalleroSdkDocumentDataExtractor(configuration)
            val result = extractor.init()
            if (result is Result.Failure) {
                return result
            }
            extractor.startDisposingTimer()
            return Result.Success(extractor)
        }
    }
}
