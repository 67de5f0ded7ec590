/*
 * Wraps a cropped-area result as a "croppedAreaResult" event. The payload is one string under
 * "result": the whole result object serialized to JSON text by SBWrapper's Gson instance, which
 * the receiver has to parse.
 */
package io.gallero.sdk.reactnative.components.cropping_view

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import io.gallero.sdk.reactnative.models.BaseEvent
import io.gallero.sdk.reactnative.models.CroppingViewCroppedAreaResult
import io.gallero.sdk_wrapper.SBWrapper

class CroppingViewExtractCroppedAreaEvent(private val result: CroppingViewCroppedAreaResult) : BaseEvent {
    override val eventName: String
        get() = NAME

    override fun parseData(): WritableMap {
        return Arguments.createMap().apply {
            putString("result", SBWrapper.gson.toJson(result))
        }
    }

    companion object {
        const val NAME = "croppedAreaResult"
    }
}
