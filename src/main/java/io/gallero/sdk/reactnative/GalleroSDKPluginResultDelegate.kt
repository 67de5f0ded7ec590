/*
 * Turns the wrapper's result callbacks into settling one React Native Promise, converting JSON
 * objects and arrays into the bridge's writable maps and arrays. Each delegate serves a single
 * Promise.
 */
package io.gallero.sdk.reactnative

import com.facebook.react.bridge.Promise
import io.gallero.sdk.reactnative.extensions.toWritableArray
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk_wrapper.exceptions.SBWrapperError
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONArray
import org.json.JSONObject

/**
 * Settles one Promise with the outcome of one wrapper operation.
 */
class GalleroSDKPluginResultDelegate(private val promise: Promise) : SBResultDelegate {

    override fun onResult(result: Any?) {
        // Numbers go to JS as Double because JS numbers are doubles, e.g. an Int 3 arrives as 3.0.
        // Any other type is sent as its toString text.
        when (result) {
            is JSONObject -> promise.resolve(result.toWritableMap())
            is JSONArray -> promise.resolve(result.toWritableArray())
            is Boolean, is String, null -> promise.resolve(result)
            is Number -> promise.resolve(result.toDouble())
            else -> promise.resolve(result.toString())
        }
    }

    override fun onResultWithStatus(result: JSONObject) {
        // Wraps the payload as {status: "OK", data: result} before conversion, so JS finds the
        // result under data.
        promise.resolve(JSONObject().put("status", "OK").put("data", result).toWritableMap())
    }

    override fun onSuccess() {
        promise.resolve(null)
    }

    override fun onFailure(error: Throwable) {
        // Other throwables are wrapped so that every rejection carries a code. The original error
        // is still passed to reject as the cause.
        val wrapped = error as? SBWrapperError ?: SBWrapperError(error)
        promise.reject(wrapped.code, wrapped.message, error)
    }
}
