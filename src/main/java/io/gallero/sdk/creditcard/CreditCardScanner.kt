package io.gallero.sdk.creditcard

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

/**
 * setConfiguration() with no argument applies a freshly built default configuration, replacing any
 * earlier settings.
 */
interface CreditCardScanner {

    /**
     * Tries to recognize a credit card on the provided image.
     */
    fun run(image: ImageRef): Result<CreditCardScanningResult>

    /**
     * Updates the configuration of the CreditCardScanner.
     */
    fun setConfiguration(configuration: CreditCardScannerConfiguration = CreditCardScannerConfiguration()): Result<Unit>

    /**
     * Returns a copy of the current CreditCardScannerConfiguration
     */
    fun copyCurrentConfiguration(): CreditCardScannerConfiguration

    /**
     * Clears the result of the last credit card scanning run.
     */
    fun clearResult()
}
