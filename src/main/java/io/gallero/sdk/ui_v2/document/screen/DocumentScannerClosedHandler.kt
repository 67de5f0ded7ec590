/*
 * Wraps a plain callback as a suspend function, forwarding each Result.Failure to it unchanged.
 */
package io.gallero.sdk.ui_v2.document.screen

import io.gallero.common.Result

class DocumentScannerClosedHandler(
    private val onDocumentScannerClosed: (Result.Failure) -> Unit
): suspend (Result.Failure) -> Unit {
    override suspend operator fun invoke(param: Result.Failure) {
        return onDocumentScannerClosed(param)
    }
}
