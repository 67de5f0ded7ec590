/*
 * Detects document outlines in images in two ways. scanFromBitmap returns a detection status
 * directly to its caller. scanFromImage checks the license, parses JSON arguments on the caller's
 * thread and hands runScan to the thread pool. runScan configures the shared scanner and then
 * sends the scan's JSON or a failure on the main thread.
 */
package io.gallero.sdk_wrapper.document.operations.doc_detection

import android.graphics.Bitmap

import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendFailureOnMainThread
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate.Companion.sendResultOnMainThread

import kotlin.jvm.JvmStatic

import org.json.JSONObject

object SBDDocumentDetection {

    @JvmStatic
    fun scanFromBitmap(bitmap: Bitmap): DocumentDetectionResult {
        return ImageRef.fromBitmap(bitmap).use {
            SBDWrapper.documentScanner.scan(it).getOrThrow().use { result -> result.detectionResult }
        }
    }

    @JvmStatic
    fun scanFromImage(argsAsJson: JSONObject, resultDelegate: SBResultDelegate) {
        val info = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return

        SBWrapper.runFunction(info, resultDelegate) {
            deserializeAndScan(argsAsJson, resultDelegate)
        }
    }

    private fun deserializeAndScan(obj: JSONObject, delegate: SBResultDelegate) {
        val args = obj.deserialize(SBDDocumentDetectionFromImageArgs::class.java)
        SBWrapper.threadPool.execute {
            runScan(args, delegate)
        }
    }

    private fun runScan(args: SBDDocumentDetectionFromImageArgs, delegate: SBResultDelegate) {
        val scanner = try {
            // The configuration is set on the shared scanner, so it also affects later
            // scanFromBitmap calls. If setting it fails, the failure is sent and the method
            // returns before the image is opened.
            SBDWrapper.documentScanner.apply {
                setConfiguration(args.configuration).getOrThrow()
            }
        } catch (e: Throwable) {
            delegate.sendFailureOnMainThread(e)
            return
        }

        try {

            args.image.imageRef.use { image ->
                // The scanning result is closed before the JSON is delivered
                val json = scanner.scan(image).getOrThrow().use {
                    it.toJson()
                }
                // Sent while the image reference is still open; the image is closed after
                // delivery.
                delegate.sendResultOnMainThread(json)
            }

        } catch (e: Throwable) {
            delegate.sendFailureOnMainThread(e)
        }
    }
}
