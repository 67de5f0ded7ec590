/*
 * Declares an MRZ scanner contract: its configuration can be set or copied, and run turns an
 * ImageRef into a Result wrapping an MrzScannerResult.
 */
package io.gallero.sdk.mrz

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

public interface MrzScanner {

    /**
     * Clone of the current configuration
     */
    fun copyCurrentConfiguration(): MrzScannerConfiguration

    fun setConfiguration(configuration: MrzScannerConfiguration = MrzScannerConfiguration()): Result<Unit>

    fun run(image: ImageRef): Result<MrzScannerResult>

    fun clearResult()
}
