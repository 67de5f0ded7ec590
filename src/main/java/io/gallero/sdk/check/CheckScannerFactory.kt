/*
 * Creates check scanners by delegating to GalleroSdkCheckScanner.create with the given
 * configuration.
 */
package io.gallero.sdk.check

import io.gallero.common.Result

class CheckScannerFactory : ICheckScannerFactory {

    override fun create(configuration: CheckScannerConfiguration): Result<CheckScanner> {
        return GalleroSdkCheckScanner.create(configuration)
    }
}
