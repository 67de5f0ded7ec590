/*
 * Carries an SBWrapperError to JS as the "error" event. The secondary constructor wraps any
 * Throwable, so callers can pass raw exceptions. The error's JSON becomes the whole payload, with
 * no nesting key.
 */
package io.gallero.sdk.reactnative.components.document_scanner_view

import com.facebook.react.bridge.WritableMap

import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk.reactnative.models.BaseEvent
import io.gallero.sdk_wrapper.exceptions.SBWrapperError

class DocumentScannerErrorEvent(private val error: SBWrapperError) : BaseEvent {

    constructor(ex: Throwable): this(
       SBWrapperError(ex)
    )

    override val eventName = NAME

    override fun parseData(): WritableMap =
        error.toJson().toWritableMap()

    companion object {
        const val NAME = "error"
    }
}
