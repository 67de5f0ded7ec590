/*
 * Runs document quality analysis for a JSON request and reports back through a result delegate.
 * analyzeOnImage checks the license, deserializeAndAnalyze parses the arguments on the calling
 * thread, and runAnalysis does the work on the wrapper thread pool, ending with one result or one
 * failure sent on the main thread.
 */
package io.gallero.sdk_wrapper.document.operations.doc_analyzer

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object SBDDocumentQualityAnalyzer {

    @JvmStatic
    fun analyzeOnImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // A null license info ends the call here, before any parsing or analysis.
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return

        SBWrapper.runFunction(info, resultDelegate) {
            deserializeAndAnalyze(argsAsJson, resultDelegate)
        }
    }


    private fun deserializeAndAnalyze(obj: JSONObject, delegate: SBResultDelegate) {
        val args = obj.deserialize(SBDDocumentQualityAnalyzeOnImage::class.java)
        // Only parsing runs on the caller's thread, so a parse error is thrown out of this lambda
        // rather than sent through the delegate.
        SBWrapper.threadPool.execute {
            runAnalysis(args, delegate)
        }
    }

    private fun runAnalysis(args: SBDDocumentQualityAnalyzeOnImage, delegate: SBResultDelegate) {
        // The shared analyzer gets this request's configuration before each run. If that fails,
        // the failure is sent and the image is never opened.
        val analyzer = try {
            SBDWrapper.documentQualityAnalyzer.apply {
                setConfiguration(args.configuration).getOrThrow()
            }
        } catch (e: Throwable) {
            delegate.sendFailureOnMainThread(e)
            return
        }

        try {

            // The image and the result stay open until the JSON has been sent, and both are closed
            // afterwards.
            args.image.imageRef.use { image ->
                analyzer.run(image).getOrThrow().use {
                    delegate.sendResultOnMainThread(it.toJson())
                }
            }

        } catch (e: Throwable) {
            delegate.sendFailureOnMainThread(e)
        }
    }
}
