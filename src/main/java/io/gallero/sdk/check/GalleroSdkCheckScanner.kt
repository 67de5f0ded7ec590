/*
 * Runs check scanning through native code and keeps its own copy of the configuration the native
 * side was last set up with. create builds the scanner, initializes the native state and starts
 * the disposing timer only after that succeeds. setConfiguration initializes again and restarts
 * the timer, and run executes the native scan inside runDisposing. The synchronized methods run
 * reconfiguration and scanning one at a time.
 */
package io.gallero.sdk.check

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * Check scanner backed by native code that disposes its native resources when idle.
 */
class GalleroSdkCheckScanner private constructor(
    configuration: CheckScannerConfiguration
) : SelfDisposable()
    , CheckScanner {

    /**
     * Cloned, so later changes to the caller's object do not alter the stored one.
     */
    private var configuration: CheckScannerConfiguration = configuration.clone()

    @Synchronized override fun setConfiguration(configuration: CheckScannerConfiguration): Result<Unit> {
        val result = initNative(configuration)
        // On failure the previous configuration stays stored.
        if (result is Result.Failure) return result
        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    @Synchronized override fun run(image: ImageRef): Result<CheckScanningResult> =
        runDisposing { runNative(image) }

    override external fun disposeNative()

    private external fun initNative(configuration: CheckScannerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<CheckScanningResult>

    override fun copyCurrentConfiguration(): CheckScannerConfiguration {
        return this.configuration.clone()
    }

    /**
     * Initializes again from the stored configuration, which is the last one accepted.
     */
    override fun init(): Result<Unit> {
        return initNative(configuration)
    }

    companion object {
        @JvmStatic
        fun create(
            configuration: CheckScannerConfiguration = CheckScannerConfiguration()
        ): Result<GalleroSdkCheckScanner> {
            val scanner = GalleroSdkCheckScanner(configuration)
            val result = scanner.init()
            if (result is Result.Failure) {
                return result
            }
            scanner.startDisposingTimer()
            return Result.Success(scanner)
        }
    }
}
