/*
 * Creates scanners by passing the configuration to GalleroSdkTextPatternScanner.create and
 * returning its Result unchanged.
 */
package io.gallero.sdk.textpattern

import io.gallero.common.Result

class TextPatternScannerFactory : ITextPatternScannerFactory {
    override fun create(configuration: TextPatternScannerConfiguration): Result<TextPatternScanner> = GalleroSdkTextPatternScanner.create(configuration = configuration)
}
