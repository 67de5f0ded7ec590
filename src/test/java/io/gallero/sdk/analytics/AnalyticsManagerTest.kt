/*
 * Subscribes a listener to the SDK's analytics manager and registers one event through the
 * analytics tracker. After unsubscribing, it registers another event through the manager itself.
 * Only the first event, serialized to JSON, is expected to arrive, so events sent to the tracker
 * reach the manager's subscribers.
 */
package io.gallero.sdk.analytics

import io.gallero.sdk.GalleroSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalyticsManagerTest {
    @Test
    fun aSubscriberReceivesEventsUntilItUnsubscribes() {
        GalleroSDK(RuntimeEnvironment.getApplication())
        val manager = GalleroSDK.sdkComponent.analyticsManager()
        val received = mutableListOf<String>()
        val subscriber = object : AnalyticsSubscriber {
            override fun logEvent(event: AnalyticsEvent) {
                received += event.toJson().toString()
            }
        }
        manager.subscribeToEvents(subscriber)

        GalleroSDK.sdkComponent.analyticsTracker().registerEvent(AnalyticsEventFactory.scannedImageQualityResult.apply { values = listOf("ACCEPTABLE") })
        manager.unsubscribe(subscriber)
        // Registered after unsubscribe, so it must not appear in `received`.
        manager.registerEvent(AnalyticsEventFactory.retakeImage)

        assertEquals(listOf("""{"name":"scannedImageQualityResult","values":["ACCEPTABLE"]}"""), received)
    }
}
