/*
 * Runs check recognition on one image in the background and reports a JSON result or a failure to
 * the delegate. recognize gets license info, then dispatchCheckRecognition deserializes the
 * arguments and queues scanCheckImage on SBWrapper.threadPool, which configures and runs the
 * scanner and then closes the image and the result.
 */
package io.gallero.sdk_wrapper.document.operations.recognizers.check

import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDCheckRecognizer {

    private fun dispatchCheckRecognition(object_: JSONObject, delegate: SBResultDelegate) {
        // Deserialization runs on the calling thread, so malformed arguments throw out of this
        // method before anything is queued.
        val args = object_.deserialize(SBDCheckRecognizeOnImageArgs::class.java)
        SBWrapper.threadPool.execute { scanCheckImage(args, delegate) }
    }

    /**
     * Performs Check recognition on provided image and returns the result.
     * From the appropriate bridge call:
     * @param argsAsJson JSON object of type [SBDCheckRecognizeOnImageArgs]
     * @param resultDelegate a SBResultDelegate Interface implementation that returns the recognition result.
     */
    @JvmStatic
    fun recognize(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            dispatchCheckRecognition(argsAsJson, resultDelegate)
        }
    }

    private fun scanCheckImage(args: SBDCheckRecognizeOnImageArgs, delegate: SBResultDelegate) {
        val checkScanner: CheckScanner
        val imageRef: ImageRef
        try {
            checkScanner = SBDWrapper.getCheckScanner()
            // getOrThrow turns a failed configuration Result into an exception, so the catch below
            // reports it to the delegate.
            checkScanner.setConfiguration(args.configuration).getOrThrow()
            imageRef = args.image.imageRef
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
            return
        }

        try {
            // use closes the image, and the nested use closes the recognition result, even when
            // run or toJson throws.
            imageRef.use {
                val recognitionResult = checkScanner.run(imageRef).getOrThrow()
                recognitionResult.use {
                    SBResultDelegate.sendResultOnMainThread(delegate, recognitionResult.toJson())
                }
            }
        } catch (e: Throwable) {
            SBResultDelegate.sendFailureOnMainThread(delegate, e)
        }
    }
}
