/*
 * Adapts a BaseEvent to React Native's Event type by delegating the name and payload to it, and
 * keeps every event separate by refusing coalescing.
 */
package io.gallero.sdk.reactnative.models

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class ComponentEvent(private val baseEvent: BaseEvent, surfaceId: Int, viewTag: Int) :
    Event<ComponentEvent>(surfaceId, viewTag) {

    override fun getEventData(): WritableMap {
        return baseEvent.parseData()
    }

    override fun getEventName(): String {
        return baseEvent.eventName
    }

    override fun canCoalesce(): Boolean {
        return false
    }
}
