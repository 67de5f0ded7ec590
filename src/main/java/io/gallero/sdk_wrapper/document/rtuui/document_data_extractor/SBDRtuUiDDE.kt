/*
 * Wraps the document data extraction screen. The constructor gives the base class the JSON
 * configuration, the delegate, the extractor's result contract and its request code. The screen
 * configuration is parsed from the same JSON. On success the result is converted to JSON, closed,
 * and delivered to the delegate on the main thread.
 */
package io.gallero.sdk_wrapper.document.rtuui.document_data_extractor

import io.gallero.sdk.ui_v2.documentdata.DocumentDataExtractorActivity
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorUiResult
import io.gallero.sdk_wrapper.document.rtuui.SBDRtuUiRequestCodes
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.rtuui.SBRtuUiBase
import org.json.JSONObject

class SBDRtuUiDDE(
    wrapperConfiguration: JSONObject,
    resultDelegate: SBResultDelegate
) : SBRtuUiBase<DocumentDataExtractorScreenConfiguration, DocumentDataExtractorUiResult>(
    wrapperConfiguration = wrapperConfiguration,
    delegate = resultDelegate,
    contract = DocumentDataExtractorActivity.ResultContract(),
    requestCode = SBDRtuUiRequestCodes.DOCUMENT_DATA_EXTRACTOR
) {

    /**
     * Initialised ahead of the init block, so onConfigured sees a ready configuration.
     */
    override val configuration = DocumentDataExtractorScreenConfiguration(wrapperConfiguration)

    init {
        onConfigured()
    }

    override fun handleSuccessResult(result: DocumentDataExtractorUiResult) {
        // Converting inside use closes the result right after its JSON is made, including when
        // conversion fails.
        val json = result.use { it.toJson() }
        SBResultDelegate.sendResultWithStatusOnMainThread(delegate, json)
    }

    /**
     * An empty hook that runs once per instance from init.
     */
    protected fun onConfigured() {
        // Implement your logic here
    }

}
