/*
 * Creates the native-backed VIN scanner; a creation failure comes back as a Result failure.
 */
package io.gallero.sdk.vin

import io.gallero.common.Result

class VinScannerFactory : IVinScannerFactory {
    override fun create(configuration: VinScannerConfiguration): Result<VinScanner> = GalleroSdkVinScanner.create(configuration)
}
