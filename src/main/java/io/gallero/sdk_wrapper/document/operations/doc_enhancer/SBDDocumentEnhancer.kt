/*
 * Straightens the perspective of a document image in the background and reports the outcome
 * through a result delegate. straightenImage first checks the license and then, inside
 * SBWrapper.runFunction, turns the JSON arguments into SBDDocumentEnhancerArgs and queues
 * straightenDocument on SBWrapper's thread pool. straightenDocument runs the straightening and
 * sends either the result as JSON or the failure to the delegate on the main thread.
 */
package io.gallero.sdk_wrapper.document.operations.doc_enhancer

import io.gallero.sdk.documentscanner.DocumentStraighteningResult
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

/**
 * Automatically adjusts the perspective of an image containing a document and straightens it.
 */
object SBDDocumentEnhancer {

    private fun straightenOnThreadPool(json: JSONObject, delegate: SBResultDelegate) {
        // Deserialization runs on the calling thread, outside straightenDocument's runCatching, so
        // a parse error is thrown here before any work is queued.
        val args = json.deserialize(SBDDocumentEnhancerArgs::class.java)
        SBWrapper.threadPool.execute { straightenDocument(args, delegate) }
    }

    /**
     * Automatically adjusts the perspective of an image containing a document and straightens it.
     */
    @JvmStatic
    fun straightenImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        // A null license info ends the call here without queuing any work.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return
        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            straightenOnThreadPool(argsAsJson, resultDelegate)
        }
    }

    private fun straightenDocument(args: SBDDocumentEnhancerArgs, delegate: SBResultDelegate) {
        // Any exception in the block, including the one from getOrThrow, goes to onFailure, so the
        // delegate gets either one result or one failure.
        kotlin
            .runCatching {
                // use closes the image reference once the block ends, whether it succeeds or
                // throws.
                args.image.imageRef.use { imageRef ->
                    val straightenedDocument: DocumentStraighteningResult =
                        SBDWrapper.documentEnhancer
                            .straighten(
                                imageRef,
                                args.straighteningParameters,
                                args.priorCornersNormalized
                            )
                            .getOrThrow()
                    // The straightening result is closed as soon as its JSON has been built,
                    // before that JSON is sent.
                    val resultAsJson = straightenedDocument.use { document -> document.toJson() }
                    SBResultDelegate.sendResultOnMainThread(delegate, resultAsJson)
                }
            }
            .onFailure { failure -> SBResultDelegate.sendFailureOnMainThread(delegate, failure) }
    }
}
