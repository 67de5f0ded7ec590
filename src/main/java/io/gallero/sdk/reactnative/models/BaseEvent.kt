/*
 * Names an event and builds its payload; send wraps it in a ComponentEvent and dispatches it
 * through the React dispatcher found for viewId.
 */
package io.gallero.sdk.reactnative.models

import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.UIManagerHelper

interface BaseEvent {
    val eventName: String
    fun parseData(): WritableMap

    fun send(surfaceId: Int, context: ReactContext, viewId: Int) {
        // When the dispatcher lookup returns null, the event is dropped.
        UIManagerHelper.getEventDispatcherForReactTag(context, viewId)?.dispatchEvent(
            ComponentEvent(
                this,
                surfaceId,
                viewId
            )
        )
    }
}
