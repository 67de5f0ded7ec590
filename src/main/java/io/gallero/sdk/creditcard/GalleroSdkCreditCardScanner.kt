/*
 * Exposes a native credit card scanner through the CreditCardScanner interface, with native
 * lifecycle handled by SelfDisposable. create builds the instance and initializes it with a
 * private clone of the configuration. Only if that succeeds does it start the disposing timer and
 * return the scanner. The configuration is cloned on the way in and on the way out, so callers'
 * later edits never reach the stored copy. run and clearResult are synchronized and call native
 * code through the runDisposing helpers.
 */
package io.gallero.sdk.creditcard

import io.gallero.common.Result
import io.gallero.core.SelfDisposable
import io.gallero.sdk.image.ImageRef
import kotlin.jvm.JvmStatic

class GalleroSdkCreditCardScanner private constructor(configuration: CreditCardScannerConfiguration) :
    CreditCardScanner, SelfDisposable() {

    private var configuration: CreditCardScannerConfiguration = configuration.clone()

    companion object {
        @JvmStatic
        fun create(configuration: CreditCardScannerConfiguration = CreditCardScannerConfiguration()): Result<GalleroSdkCreditCardScanner> {
            val instance = GalleroSdkCreditCardScanner(configuration)
            val result = instance.init()
            if (result is Result.Failure) {
                // On failure the disposing timer is never started and the caller gets only the
                // failure, not the instance.
                return result
            }
            instance.startDisposingTimer()
            return Result.Success(instance)
        }
    }

    override external fun disposeNative()

    @Synchronized
    override fun setConfiguration(configuration: CreditCardScannerConfiguration): Result<Unit> {
        // The native side is reinitialized first, and the new configuration is stored only if that
        // succeeds, so a rejected configuration leaves the previous one in place.
        val result = initNative(configuration)
        if (result is Result.Failure) {
            return result
        }
        this@GalleroSdkCreditCardScanner.configuration = configuration.clone()
        // The disposing timer is restarted after each successful reconfiguration, as create does
        // after the first initialization.
        startDisposingTimer()
        return Result.Success.UNIT
    }

    override fun copyCurrentConfiguration(): CreditCardScannerConfiguration {
        return configuration.clone()
    }

    override fun init() = initNative(configuration)

    @Synchronized
    override fun run(image: ImageRef): Result<CreditCardScanningResult> = runDisposing { runNative(image) }

    @Synchronized
    override fun clearResult() {
        runDisposingNoFail { clearResultNative() }
    }


    /* Native methods */
    private external fun initNative(configuration: CreditCardScannerConfiguration): Result<Unit>
    private external fun runNative(image: ImageRef): Result<CreditCardScanningResult>
    private external fun clearResultNative()
}
