/*
 * Creates barcode scanners, defaulting to a default-built BarcodeScannerConfiguration.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result

interface IBarcodeScannerFactory {
    fun create(configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()): Result<BarcodeScanner>
}
