/*
 * Wraps the document scanning flow, whose result type is the scanned Document itself. The base
 * class receives the JSON configuration, the delegate, the scanner contract and its request code.
 * The flow configuration is built from the same JSON, and on success the document is serialized
 * and sent to the delegate on the main thread.
 */
package io.gallero.sdk_wrapper.document.rtuui.document_scanner

import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.ui_v2.document.DocumentScannerActivity
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk_wrapper.document.rtuui.SBDRtuUiRequestCodes
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.rtuui.SBRtuUiBase
import org.json.JSONObject

class SBDRtuUiDocumentScanner(
    wrapperConfiguration: JSONObject,
    resultDelegate: SBResultDelegate
) : SBRtuUiBase<DocumentScanningFlow, Document>(
    wrapperConfiguration = wrapperConfiguration,
    delegate = resultDelegate,
    contract = DocumentScannerActivity.ResultContract(),
    requestCode = SBDRtuUiRequestCodes.DOCUMENT_SCANNER
) {

    /**
     * Declared before init, so it is set when onConfigured runs.
     */
    override val configuration = DocumentScanningFlow(wrapperConfiguration)

    init {
        onConfigured()
    }

    override fun handleSuccessResult(result: Document) {
        // Unlike the other scanners, the result is serialized directly with no use block around
        // it.
        SBResultDelegate.sendResultWithStatusOnMainThread(delegate, result.toJson())
    }

    /**
     * An empty hook that runs once from init.
     */
    protected fun onConfigured() {
        // Implement your logic here
    }

}
