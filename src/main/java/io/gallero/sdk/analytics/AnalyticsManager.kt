/*
 * Keeps the subscribers of the analytics events. It is injected with singleton scope.
 */
package io.gallero.sdk.analytics

import java.util.concurrent.CopyOnWriteArraySet
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Hands each registered event on to every subscriber.
 */
@Singleton
class AnalyticsManager @Inject constructor() : IGalleroAnalyticsTracker {
    /**
     * A copy-on-write set ignores duplicate subscribers. It also lets subscribing or unsubscribing
     * during registerEvent leave the running loop, which walks a snapshot, undisturbed.
     */
    private val subscribers = CopyOnWriteArraySet<AnalyticsSubscriber>()

    fun subscribeToEvents(subscriber: AnalyticsSubscriber) {
        subscribers.add(subscriber)
    }

    fun unsubscribe(subscriber: AnalyticsSubscriber) {
        subscribers.remove(subscriber)
    }

    override fun registerEvent(event: AnalyticsEvent) {
        subscribers.forEach { it.logEvent(event) }
    }
}
