/*
 * Wraps an SBWrapperError as a view event named "error". The secondary constructor turns any
 * Throwable into one first. The payload is the error's JSON converted to a WritableMap.
 */
package io.gallero.sdk.reactnative.components.barcode_scanner_view

import com.facebook.react.bridge.WritableMap
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk.reactnative.models.BaseEvent
import io.gallero.sdk_wrapper.exceptions.SBWrapperError

class BarcodeErrorEvent(private val error: SBWrapperError) : BaseEvent {
    constructor(ex: Throwable) : this(SBWrapperError(ex))

    override val eventName: String
        get() = NAME

    override fun parseData(): WritableMap {
        return error.toJson().toWritableMap()
    }

    companion object {
        const val NAME = "error"
    }
}
