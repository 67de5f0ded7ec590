package io.gallero.sdk.analytics

/**
 * Where the SDK's parts register their analytics events.
 */
interface IGalleroAnalyticsTracker {
    fun registerEvent(event: AnalyticsEvent)
}
