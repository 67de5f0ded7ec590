/*
 * Runs credit card recognition on one image on a worker thread and hands the JSON result or any
 * failure to the delegate. recognize gets license info, then dispatchCreditCardRecognition
 * deserializes the arguments and queues scanCreditCardImage on SBWrapper.threadPool, which sets
 * the configuration, runs the scanner and closes what it opened.
 */
package io.gallero.sdk_wrapper.document.operations.recognizers.credit_card

import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDCreditCardRecognizer {

    private fun dispatchCreditCardRecognition(object_: JSONObject, delegate: SBResultDelegate) {
        // This runs before the pool task is queued, so a deserialization error is thrown to this
        // method's caller and does not go to the delegate.
        val args = object_.deserialize(SBDCreditCardRecognizeOnImageArgs::class.java)
        SBWrapper.threadPool.execute { scanCreditCardImage(args, delegate) }
    }

    /**
     * Performs Credit Card recognition on provided image and returns the result.
     * From the appropriate bridge call:
     * @param argsAsJson JSON object of type [SBDCreditCardRecognizeOnImageArgs]
     * @param resultDelegate a SBResultDelegate Interface implementation that returns the recognition result.
     */
    @JvmStatic
    fun recognize(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // A null license info ends the call here, and no recognition starts.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            dispatchCreditCardRecognition(argsAsJson, resultDelegate)
        }
    }

    private fun scanCreditCardImage(args: SBDCreditCardRecognizeOnImageArgs, delegate: SBResultDelegate) {
        val creditCardScanner: CreditCardScanner
        val imageRef: ImageRef
        try {
            creditCardScanner = SBDWrapper.getCreditCardScanner()
            creditCardScanner.setConfiguration(args.configuration).getOrThrow()
            imageRef = args.image.imageRef
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
            // Returning here leaves nothing to close, because any failure happens before the image
            // reference has been obtained.
            return
        }

        try {
            imageRef.use {
                val recognitionResult = creditCardScanner.run(imageRef).getOrThrow()
                recognitionResult.use {
                    SBResultDelegate.sendResultOnMainThread(delegate, recognitionResult.toJson())
                }
            }
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }
}
