/*
 * Wraps the credit card scanning screen in the same way as the other screens. The base class gets
 * the JSON configuration, the delegate, the screen's result contract and the credit card request
 * code. The screen configuration is parsed from that JSON, and a successful result is turned into
 * JSON and sent to the delegate on the main thread.
 */
package io.gallero.sdk_wrapper.document.rtuui.credit_card_scanner

import io.gallero.sdk.ui_v2.creditcard.CreditCardScannerActivity
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerUiResult
import io.gallero.sdk_wrapper.document.rtuui.SBDRtuUiRequestCodes
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.rtuui.SBRtuUiBase
import org.json.JSONObject

class SBDRtuUiCreditCardScanner(
    wrapperConfiguration: JSONObject,
    resultDelegate: SBResultDelegate
) : SBRtuUiBase<CreditCardScannerScreenConfiguration, CreditCardScannerUiResult>(
    wrapperConfiguration = wrapperConfiguration,
    delegate = resultDelegate,
    contract = CreditCardScannerActivity.ResultContract(),
    requestCode = SBDRtuUiRequestCodes.CREDIT_CARD_SCANNER
) {

    /**
     * Declared above init, so it is set before onConfigured runs.
     */
    override val configuration = CreditCardScannerScreenConfiguration(wrapperConfiguration)

    init {
        onConfigured()
    }

    override fun handleSuccessResult(result: CreditCardScannerUiResult) {
        // The result is closed by use as soon as its JSON has been taken, whether or not toJson
        // succeeds.
        val json = result.use { it.toJson() }
        SBResultDelegate.sendResultWithStatusOnMainThread(delegate, json)
    }

    /**
     * An empty hook called once from init after configuration exists.
     */
    protected fun onConfigured() {
        // Implement your logic here
    }

}
