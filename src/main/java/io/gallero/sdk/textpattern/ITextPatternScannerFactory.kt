/*
 * Creates a text pattern scanner for a configuration, wrapped in a Result.
 */
package io.gallero.sdk.textpattern

import io.gallero.common.Result

interface ITextPatternScannerFactory {
    fun create(configuration: TextPatternScannerConfiguration = TextPatternScannerConfiguration()): Result<TextPatternScanner>
}
