/*
 * Scans an image for a VIN and accepts a new configuration, each reporting failure through Result.
 */
package io.gallero.sdk.vin

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

interface VinScanner {
    fun run(image: ImageRef): Result<VinScannerResult>

    fun setConfiguration(configuration: VinScannerConfiguration = VinScannerConfiguration()): Result<Unit>
}
