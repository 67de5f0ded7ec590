/*
 * Keeps a private copy of the scanner configuration next to native state built from it, and runs
 * the native scanner on images. A configuration is stored only after initNative accepts it, so the
 * copy matches what the native side was built from. Callers only ever receive clones.
 */
package io.gallero.sdk.textpattern

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * Text pattern scanner backed by native code that disposes its native resources when idle.
 */
class GalleroSdkTextPatternScanner private constructor(
    configuration: TextPatternScannerConfiguration
) : SelfDisposable(), TextPatternScanner {

    /**
     * Cloned so that later changes to the caller's object don't reach the scanner.
     */
    private var configuration: TextPatternScannerConfiguration = configuration.clone()

    @Synchronized
    override fun setConfiguration(configuration: TextPatternScannerConfiguration): Result<Unit> {
        // On failure the stored configuration is left unchanged and the failure is returned.
        val result = initNative(configuration)
        if (result is Result.Failure) return result
        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    override fun copyCurrentConfiguration(): TextPatternScannerConfiguration = configuration.clone()

    @Synchronized
    override fun run(image: ImageRef): Result<TextPatternScannerResult> = runDisposing { runNative(image) }

    /**
     * Builds native state from the stored configuration; create calls it once before handing the
     * instance out.
     */
    override fun init(): Result<Unit> = initNative(configuration)

    override external fun disposeNative()

    private external fun initNative(configuration: TextPatternScannerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<TextPatternScannerResult>

    companion object {
        @JvmStatic
        fun create(
            configuration: TextPatternScannerConfiguration = TextPatternScannerConfiguration()
        ): Result<GalleroSdkTextPatternScanner> {
            // The constructor clones the configuration and init builds the native state. The
            // disposing timer starts only after success, and a failed instance is never returned.
            val instance = GalleroSdkTextPatternScanner(configuration)
            val result = instance.init()
            if (result is Result.Failure) {
                return result
            }
            instance.startDisposingTimer()
            return Result.Success(instance)
        }
    }
}
