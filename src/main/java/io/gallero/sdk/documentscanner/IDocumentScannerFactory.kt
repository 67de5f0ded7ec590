/*
 * Each create call yields a scanner or a failure inside Result.
 */
package io.gallero.sdk.documentscanner

import io.gallero.common.Result

/** Creates document scanners. */
interface IDocumentScannerFactory {
    fun create(): Result<DocumentScanner>
}
