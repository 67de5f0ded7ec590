/*
 * Wraps a native MRZ scanner that reads ImageRef frames. create builds an instance from a copy of
 * the configuration and returns it only if the native init succeeds. run, clearResult and
 * setConfiguration all hold the instance lock, so none of them overlaps another. setConfiguration
 * reinitializes the native side first and keeps the new configuration only on success.
 */
package io.gallero.sdk.mrz

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * MRZ scanner implementation based on GalleroSDK.
 */
internal class GalleroSdkMrzScanner private constructor(initial: MrzScannerConfiguration) : SelfDisposable(),
    MrzScanner {
    private var configuration: MrzScannerConfiguration = initial.clone()

    @Synchronized
    override fun clearResult() {
        // Unlike run, this goes through runDisposingNoFail and gives the caller no Result, so a
        // problem during clearing is never reported back.
        runDisposingNoFail {
            clearResultNative()
        }
    }

    override fun copyCurrentConfiguration(): MrzScannerConfiguration {
        return configuration.clone()
    }

    override fun init(): Result<Unit> = initNative(configuration)

    @Synchronized
    override fun run(image: ImageRef): Result<MrzScannerResult> {
        // The Result from the native call is returned unchanged; no state on the Kotlin side
        // changes here.
        return runDisposing {
            runNative(image)
        }
    }

    @Synchronized
    override fun setConfiguration(configuration: MrzScannerConfiguration): Result<Unit> {
        val result = initNative(configuration)

        if (result is Result.Failure) {
            return result
        }

        // Reached only after the native init succeeds. The copy means the caller's object can
        // still be changed without affecting this scanner.
        this.configuration = configuration.clone()
        startDisposingTimer()

        return Result.Success.UNIT
    }

    private external fun clearResultNative()
    private external fun initNative(configuration: MrzScannerConfiguration): Result<Unit>
    override external fun disposeNative()
    private external fun runNative(image: ImageRef): Result<MrzScannerResult>

    companion object {
        @JvmStatic
        fun create(configuration: MrzScannerConfiguration = MrzScannerConfiguration()): Result<GalleroSdkMrzScanner> {
            val scanner = GalleroSdkMrzScanner(configuration)
            val result = scanner.init()

            if (result is Result.Failure) {
                return result
            }

            // Reached only when init succeeded; a failed create returns the Failure and never
            // calls this.
            scanner.startDisposingTimer()

            return Result.Success(scanner)
        }
    }
}
