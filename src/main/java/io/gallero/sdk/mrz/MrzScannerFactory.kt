package io.gallero.sdk.mrz

import io.gallero.common.Result

public class MrzScannerFactory: IMrzScannerFactory {
    /**
     * Creation is delegated entirely to GalleroSdkMrzScanner, and the factory holds no state.
     */
    override fun create(configuration: MrzScannerConfiguration): Result<MrzScanner> = GalleroSdkMrzScanner.create(configuration)
}
