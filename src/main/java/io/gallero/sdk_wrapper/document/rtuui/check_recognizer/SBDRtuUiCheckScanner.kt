/*
 * Wraps the check scanning screen for the wrapper layer. The constructor hands the base class the
 * JSON configuration, the delegate, the screen's result contract and the check request code. It
 * builds the screen configuration from the same JSON and sends a successful result to the delegate
 * as JSON on the main thread.
 */
package io.gallero.sdk_wrapper.document.rtuui.check_recognizer

import io.gallero.sdk.ui_v2.check.CheckScannerActivity
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerUiResult
import io.gallero.sdk_wrapper.document.rtuui.SBDRtuUiRequestCodes
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.rtuui.SBRtuUiBase
import org.json.JSONObject

class SBDRtuUiCheckScanner(
    wrapperConfiguration: JSONObject,
    resultDelegate: SBResultDelegate
) : SBRtuUiBase<CheckScannerScreenConfiguration, CheckScannerUiResult>(
    wrapperConfiguration = wrapperConfiguration,
    delegate = resultDelegate,
    contract = CheckScannerActivity.ResultContract(),
    requestCode = SBDRtuUiRequestCodes.CHECK_SCANNER
) {

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this is already
     * built when init calls onConfigured.
     */
    override val configuration = CheckScannerScreenConfiguration(wrapperConfiguration)

    init {
        onConfigured()
    }

    override fun handleSuccessResult(result: CheckScannerUiResult) {
        // use closes the result once toJson returns, even if the conversion throws, so the JSON
        // has to be produced inside the block.
        val json = result.use { it.toJson() }
        SBResultDelegate.sendResultWithStatusOnMainThread(delegate, json)
    }

    /**
     * An empty hook that runs once per instance, from init.
     */
    protected fun onConfigured() {
        // Implement your logic here
    }

}
