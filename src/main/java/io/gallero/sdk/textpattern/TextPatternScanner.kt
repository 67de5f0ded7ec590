/*
 * Runs text pattern scanning on images; the configuration can be replaced, and read back as a
 * copy.
 */
package io.gallero.sdk.textpattern

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

interface TextPatternScanner {
    fun run(image: ImageRef): Result<TextPatternScannerResult>

    fun setConfiguration(configuration: TextPatternScannerConfiguration = TextPatternScannerConfiguration()): Result<Unit>

    fun copyCurrentConfiguration(): TextPatternScannerConfiguration
}
