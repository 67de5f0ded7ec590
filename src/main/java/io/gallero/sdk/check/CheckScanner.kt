/*
 * Scans a check from an image reference and lets its configuration be replaced or copied.
 */
package io.gallero.sdk.check

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef

import kotlin.Unit

interface CheckScanner {

    fun run(image: ImageRef): Result<CheckScanningResult>

    fun setConfiguration(configuration: CheckScannerConfiguration = CheckScannerConfiguration()): Result<Unit>

    fun copyCurrentConfiguration(): CheckScannerConfiguration?
}
