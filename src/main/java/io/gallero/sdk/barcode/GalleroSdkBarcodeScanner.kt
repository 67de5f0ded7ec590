/*
 * Scans images for barcodes through native code. A cloned configuration is kept on the Kotlin
 * side, and init sets the native side up from it.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef

/**
 * Barcode scanner backed by native code that disposes its native resources when idle.
 */
class GalleroSdkBarcodeScanner private constructor(
    configuration: BarcodeScannerConfiguration
) : SelfDisposable(), BarcodeScanner {

    /**
     * Cloned, so that later changes to the caller's mutable configuration don't reach the scanner.
     */
    private var configuration: BarcodeScannerConfiguration = configuration.clone()

    @Synchronized
    override fun setConfiguration(configuration: BarcodeScannerConfiguration): Result<Unit> {
        // The native side is reconfigured first. On failure, the stored configuration stays the
        // previous one, which init would use again.
        val result = initNative(configuration)
        if (result is Result.Failure) return result
        this.configuration = configuration.clone()
        startDisposingTimer()
        return Result.Success.UNIT
    }

    /**
     * Returns a clone, so that changes the caller makes only take effect through setConfiguration.
     */
    override fun copyCurrentConfiguration(): BarcodeScannerConfiguration = configuration.clone()

    @Synchronized
    override fun run(image: ImageRef): Result<BarcodeScannerResult> = runDisposing { runNative(image) }

    override fun init(): Result<Unit> = initNative(configuration)

    override external fun disposeNative()

    private external fun initNative(configuration: BarcodeScannerConfiguration): Result<Unit>

    private external fun runNative(image: ImageRef): Result<BarcodeScannerResult>

    companion object {
        // Returns an init failure directly. The disposing timer starts only after a successful
        // native setup.
        @JvmStatic
        fun create(
            configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()
        ): Result<GalleroSdkBarcodeScanner> {
            val instance = GalleroSdkBarcodeScanner(configuration)
            val result = instance.init()
            if (result is Result.Failure) {
                return result
            }
            instance.startDisposingTimer()
            return Result.Success(instance)
        }
    }
}
