/*
 * Makes credit card scanners as a Result; the configuration defaults when omitted.
 */
package io.gallero.sdk.creditcard

import io.gallero.common.Result

interface ICreditCardScannerFactory {
    fun create(configuration: CreditCardScannerConfiguration = CreditCardScannerConfiguration()): Result<CreditCardScanner>
}
