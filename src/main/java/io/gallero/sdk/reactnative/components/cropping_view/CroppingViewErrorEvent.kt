/*
 * Reports cropping view failures as an "error" event. The secondary constructor wraps any
 * Throwable in SBWrapperError, so caught exceptions can be passed directly. The payload is the
 * error's JSON.
 */
package io.gallero.sdk.reactnative.components.cropping_view

import com.facebook.react.bridge.WritableMap
import io.gallero.sdk.reactnative.extensions.toWritableMap
import io.gallero.sdk.reactnative.models.BaseEvent
import io.gallero.sdk_wrapper.exceptions.SBWrapperError

class CroppingViewErrorEvent(private val error: SBWrapperError) : BaseEvent {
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
