/*
 * Scans one image for barcodes and swaps configurations, returning outcomes as Result values.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

interface BarcodeScanner {
    fun run(image: ImageRef): Result<BarcodeScannerResult>

    fun setConfiguration(configuration: BarcodeScannerConfiguration = BarcodeScannerConfiguration()): Result<Unit>

    fun copyCurrentConfiguration(): BarcodeScannerConfiguration
}
