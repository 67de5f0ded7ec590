/*
 * Creates scanners by handing the configuration to GalleroSdkCreditCardScanner.create and
 * returning its Result unchanged.
 */
package io.gallero.sdk.creditcard

import io.gallero.common.Result

class CreditCardScannerFactory : ICreditCardScannerFactory {
    override fun create(configuration: CreditCardScannerConfiguration): Result<CreditCardScanner> =
        GalleroSdkCreditCardScanner.create(configuration)
}
