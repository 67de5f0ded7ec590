/*
 * Defines the four callbacks an operation ends with, and static helpers that deliver each of them
 * on the main thread. A call made on the main thread runs the callback at once. From any other
 * thread it is posted to a Handler on the main looper, so the callback runs later.
 */
package io.gallero.sdk_wrapper.interfaces

import android.os.Handler
import android.os.Looper
import org.json.JSONObject

/**
 * Receives the one outcome of a wrapper operation. The companion helpers hand it over on the main
 * thread, whichever thread the operation ran on.
 */
interface SBResultDelegate {
    fun onResult(result: Any?)
    fun onResultWithStatus(result: JSONObject)
    fun onSuccess()
    fun onFailure(error: Throwable)

    companion object {
        // Created lazily, on the first post from a background thread.
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        private fun onMainThread(block: () -> Unit) {
            if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
        }

        @JvmStatic
        fun sendResultOnMainThread(delegate: SBResultDelegate, result: Any?) =
            onMainThread { delegate.onResult(result) }

        @JvmStatic
        fun sendResultWithStatusOnMainThread(delegate: SBResultDelegate, result: JSONObject) =
            onMainThread { delegate.onResultWithStatus(result) }

        @JvmStatic
        fun sendSuccessOnMainThread(delegate: SBResultDelegate) =
            onMainThread { delegate.onSuccess() }

        @JvmStatic
        fun sendFailureOnMainThread(delegate: SBResultDelegate, error: Throwable) =
            onMainThread { delegate.onFailure(error) }

        // The message is wrapped in a plain Exception, so the delegate always receives a
        // Throwable.
        @JvmStatic
        fun sendFailureOnMainThread(delegate: SBResultDelegate, message: String) =
            sendFailureOnMainThread(delegate, Exception(message))

        // On the companion this extension has the same JVM signature as the helper above, so
        // JvmName gives it another name.
        @JvmName("sendResultOnMainThreadExt")
        fun SBResultDelegate.sendResultOnMainThread(result: Any?) = sendResultOnMainThread(this, result)

        @JvmName("sendFailureOnMainThreadExt")
        fun SBResultDelegate.sendFailureOnMainThread(error: Throwable) = sendFailureOnMainThread(this, error)
    }
}
