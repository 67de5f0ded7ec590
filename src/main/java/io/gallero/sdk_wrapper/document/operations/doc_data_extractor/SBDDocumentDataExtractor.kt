/*
 * Verifies a document made of one or more parts and returns the verification result to a delegate.
 * verifyDocument checks the license, then deserializeAndVerify turns each JSON part into a
 * GenericDocument on the caller's thread and rejects an empty list. The verification itself runs
 * on the wrapper thread pool, which sends one result or one failure on the main thread.
 */
package io.gallero.sdk_wrapper.document.operations.doc_data_extractor

import io.gallero.common.Result
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object SBDDocumentDataExtractor {

    @JvmStatic
    fun verifyDocument(documentPartsAsJsons: List<JSONObject>, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return

        SBWrapper.runFunction(info, resultDelegate) {
            deserializeAndVerify(documentPartsAsJsons, resultDelegate)
        }
    }

    private fun deserializeAndVerify(documentParts: List<JSONObject>, delegate: SBResultDelegate) {
        // Every part is deserialized before anything is queued, so a malformed part stops the call
        // before verification begins.
        val parts = documentParts.map {
            it.deserialize(GenericDocument::class.java)
        }

        // An empty input list maps to an empty list and is thrown as an invalid-argument error
        // from the caller's thread. The delegate is not called from this method.
        if (parts.isEmpty()) {
            throw Result.InvalidArgumentError("documentParts list is empty")
        }

        SBWrapper.threadPool.execute {
            verifyAndSendResult(delegate, parts)
        }
    }

    private fun verifyAndSendResult(delegate: SBResultDelegate, documentParts: List<GenericDocument>) {
        try {
            // The extractor is called with all parts at once. Any error, including one from
            // getOrThrow, is sent as a failure.
            SBDWrapper.docDataExtractor
                .verifyDocument(documentParts)
                .getOrThrow().run {
                    delegate.sendResultOnMainThread(toJson())
                }
        } catch (e: Throwable) {
            delegate.sendFailureOnMainThread(e)
        }
    }
}
