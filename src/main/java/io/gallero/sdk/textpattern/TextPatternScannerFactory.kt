package io.gallero.sdk.textpattern

import io.gallero.common.Result

class TextPatternScannerFactory : ITextPatternScannerFactory {
    /**
     * Unchecked cast that exposes the concrete scanner's Result as a Result of the interface type.
     */
    override fun create(configuration: TextPatternScannerConfiguration): Result<TextPatternScanner> = GalleroSdkTextPatternScanner.create(configuration = configuration) as Result<TextPatternScanner>
}
