/*
 * Adapts SDK analytics events to a JSON callback, turning each event into JSON for eventHandler,
 * which SBDAnalytics can replace.
 */
package io.gallero.sdk_wrapper.document.operations.analytics

import io.gallero.sdk.analytics.AnalyticsEvent
import io.gallero.sdk.analytics.AnalyticsSubscriber
import org.json.JSONObject

class SBDWrapperAnalyticsSubscriber(var eventHandler: (JSONObject) -> Unit) : AnalyticsSubscriber {
    override fun logEvent(event: AnalyticsEvent) {
        eventHandler(event.toJson())
    }
}
