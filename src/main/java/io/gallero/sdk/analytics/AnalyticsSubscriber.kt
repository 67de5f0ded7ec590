package io.gallero.sdk.analytics

/**
 * Receives the SDK's analytics events once subscribed to an [AnalyticsManager].
 */
interface AnalyticsSubscriber {
    fun logEvent(event: AnalyticsEvent)
}
