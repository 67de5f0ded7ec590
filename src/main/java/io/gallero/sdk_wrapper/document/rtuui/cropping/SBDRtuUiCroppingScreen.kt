/*
 * Wraps the cropping screen. Unlike the scanners, a success callback can still carry an error
 * message, which is reported through the base class's sendError path. Otherwise the document is
 * looked up by the uuid in the result through the shared document API, then serialized to the
 * delegate on the main thread. The contract and request code are passed to the base class as in
 * the other screens.
 */
package io.gallero.sdk_wrapper.document.rtuui.cropping

import io.gallero.sdk.ui_v2.document.CroppingActivity
import io.gallero.sdk.ui_v2.document.configuration.CroppingConfiguration
import io.gallero.sdk.ui_v2.document.configuration.CroppingResult
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.rtuui.SBDRtuUiRequestCodes
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.rtuui.SBRtuUiBase
import org.json.JSONObject

class SBDRtuUiCroppingScreen(
    wrapperConfiguration: JSONObject,
    resultDelegate: SBResultDelegate
) : SBRtuUiBase<CroppingConfiguration, CroppingResult>(
    wrapperConfiguration = wrapperConfiguration,
    delegate = resultDelegate,
    contract = CroppingActivity.ResultContract(),
    requestCode = SBDRtuUiRequestCodes.CROPPING_SCREEN
) {

    /**
     * Built before init runs because it is declared first.
     */
    override val configuration = CroppingConfiguration(wrapperConfiguration)

    init {
        onConfigured()
    }

    override fun handleSuccessResult(result: CroppingResult) {
        val errorMessage = result.errorMessage
        // A non-null message means cropping reported a problem, so the delegate gets an error and
        // no document is loaded.
        if (errorMessage != null) {
            sendError(SBWrapperError.ResultError(errorMessage))
            return
        }

        // getOrThrow means a failed load ends here with an exception and nothing is sent to the
        // delegate.
        val document = SBDWrapper.documentApi.loadDocument(result.documentUuid).getOrThrow()
        SBResultDelegate.sendResultWithStatusOnMainThread(delegate, document.toJson())
    }

    /**
     * An empty hook invoked once from init.
     */
    protected fun onConfigured() {
        // Implement your logic here
    }

}
