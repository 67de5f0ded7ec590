/*
 * Creates MRZ scanners; called without an argument, it uses a default MrzScannerConfiguration.
 */
package io.gallero.sdk.mrz

import io.gallero.common.Result

interface IMrzScannerFactory {
    fun create(configuration: MrzScannerConfiguration = MrzScannerConfiguration()): Result<MrzScanner>
}
