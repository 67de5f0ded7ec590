/*
 * Makes VIN scanners, using the default configuration unless one is given.
 */
package io.gallero.sdk.vin

import io.gallero.common.Result

interface IVinScannerFactory {
    fun create(configuration: VinScannerConfiguration = VinScannerConfiguration()): Result<VinScanner>
}
