/*
 * Makes check scanners as a Result; the configuration defaults when omitted.
 */
package io.gallero.sdk.check

import io.gallero.common.Result

interface ICheckScannerFactory {
    fun create(configuration: CheckScannerConfiguration = CheckScannerConfiguration()): Result<CheckScanner>
}
