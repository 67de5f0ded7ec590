/*
 * Wraps a native quality analysis behind DocumentQualityAnalyzer. create constructs an instance,
 * runs the native init with the cloned configuration, and starts the disposing timer only if that
 * init succeeds. setConfiguration re-runs the native init with the new configuration and stores
 * its clone only on success. run goes through runDisposing, and both methods are synchronized on
 * the instance.
 */
package io.gallero.sdk.documentqualityanalyzer

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * Document quality analyzer backed by native code that disposes its native resources when idle.
 */
class GalleroSdkDocumentQualityAnalyzer private constructor(
    configuration: DocumentQualityAnalyzerConfiguration
) : SelfDisposable(), DocumentQualityAnalyzer {

    private var configuration: DocumentQualityAnalyzerConfiguration = configuration.clone()

    @Synchronized
    override fun setConfiguration(configuration: DocumentQualityAnalyzerConfiguration): Result<Unit> {
        val result = initNative(configuration)
        // A failed init leaves the previous configuration stored and the timer untouched.
        if (result is Result.Failure) return result
        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    override fun copyCurrentConfiguration(): DocumentQualityAnalyzerConfiguration = configuration.clone()

    @Synchronized
    override fun run(image: ImageRef): Result<DocumentQualityAnalyzerResult> = runDisposing { runNative(image) }

    /**
     * Reads the stored configuration, which is either the constructor's one or the last one
     * accepted by setConfiguration.
     */
    override fun init(): Result<Unit> = initNative(configuration)

    override external fun disposeNative()

    private external fun initNative(configuration: DocumentQualityAnalyzerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<DocumentQualityAnalyzerResult>

    companion object {
        @JvmStatic
        fun create(
            configuration: DocumentQualityAnalyzerConfiguration = DocumentQualityAnalyzerConfiguration()
        ): Result<GalleroSdkDocumentQualityAnalyzer> {
            val instance = GalleroSdkDocumentQualityAnalyzer(configuration)
            val result = instance.init()
            if (result is Result.Failure) {
                return result
            }
            instance.startDisposingTimer()
            return Result.Success(instance)
        }
    }
}
