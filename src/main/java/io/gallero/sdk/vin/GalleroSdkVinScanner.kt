/*
 * Scans images for VINs through native code, keeping its own clone of the configuration so later
 * changes by the caller don't reach it. Instances come only from create, which initializes the
 * native side and then starts the disposing timer. setConfiguration re-initializes natively before
 * storing the new configuration, and it and run are both synchronized on the instance.
 */
package io.gallero.sdk.vin

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * VIN scanner backed by native code that disposes its native resources when idle.
 */
class GalleroSdkVinScanner private constructor(
    configuration: VinScannerConfiguration
) : SelfDisposable(), VinScanner {

    private var configuration: VinScannerConfiguration = configuration.clone()

    @Synchronized
    override fun setConfiguration(configuration: VinScannerConfiguration): Result<Unit> {
        val result = initNative(configuration)
        // On native failure the previous configuration stays stored and the timer is not
        // restarted.
        if (result is Result.Failure) return result
        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    @Synchronized
    override fun run(image: ImageRef): Result<VinScannerResult> = runDisposing { runNative(image) }

    override fun init(): Result<Unit> = initNative(configuration)

    override external fun disposeNative()

    private external fun initNative(configuration: VinScannerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<VinScannerResult>

    companion object {
        @JvmStatic
        fun create(
            configuration: VinScannerConfiguration = VinScannerConfiguration()
        ): Result<GalleroSdkVinScanner> {
            val instance = GalleroSdkVinScanner(configuration)
            val result = instance.init()
            if (result is Result.Failure) {
                return result
            }
            // The timer starts only after native init succeeded; a failed instance is simply
            // dropped.
            instance.startDisposingTimer()
            return Result.Success(instance)
        }
    }
}
