package io.gallero.sdk.creditcard

import io.gallero.common.Result

class CreditCardScannerFactory : ICreditCardScannerFactory {
    /**
     * The cast widens the concrete scanner's Result to the CreditCardScanner interface type.
     */
    override fun create(configuration: CreditCardScannerConfiguration): Result<CreditCardScanner> =
        GalleroSdkCreditCardScanner.create(configuration) as Result<CreditCardScanner>
}
