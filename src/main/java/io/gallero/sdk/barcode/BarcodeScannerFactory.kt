/*
 * Creates scanners through GalleroSdkBarcodeScanner.create, so a native setup failure comes back
 * as a Result failure.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result

class BarcodeScannerFactory : IBarcodeScannerFactory {
    override fun create(configuration: BarcodeScannerConfiguration): Result<BarcodeScanner> =
        GalleroSdkBarcodeScanner.create(configuration)
}
