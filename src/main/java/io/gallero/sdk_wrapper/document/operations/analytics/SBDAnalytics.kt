/*
 * Keeps at most one analytics subscriber registered with the document analytics manager and lets
 * callers attach, replace or remove its event handler. subscribe first gets the license info, then
 * runs updateSubscription through SBWrapper.runFunction. A non-null handler registers a new
 * subscriber or swaps the handler on the existing one, a null handler unsubscribes it, and success
 * is then sent on the main thread.
 */
package io.gallero.sdk_wrapper.document.operations.analytics

import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.interfaces.SBResultDelegate
import org.json.JSONObject

object SBDAnalytics {

    private var subscriber: SBDWrapperAnalyticsSubscriber? = null

    private fun updateSubscription(
        eventHandler: ((JSONObject) -> Unit)?,
        resultDelegate: SBResultDelegate
    ) {
        if (eventHandler != null) {
            val s = subscriber
            if (s == null) {
                SBDWrapper.getAnalyticsManager().also {
                    subscriber = SBDWrapperAnalyticsSubscriber(eventHandler).also { e ->
                        it.subscribeToEvents(e)
                    }
                }
            } else {
                // Swapping the handler rather than subscribing again keeps a single registration,
                // so each event reaches only the newest handler.
                subscriber?.eventHandler = eventHandler
            }
        } else {
            subscriber?.let {
                SBDWrapper.getAnalyticsManager().unsubscribe(it)
            }
            // Clearing the field lets a later non-null handler register a fresh subscriber.
            subscriber = null
        }
        SBResultDelegate.sendSuccessOnMainThread(resultDelegate)
    }

    @JvmStatic
    fun subscribe(resultDelegate: SBResultDelegate, eventHandler: ((JSONObject) -> Unit)?) {
        // On null, the method returns without touching the subscription.
        val licenseInfo = SBDWrapper.getLicenseInfoOrReject(resultDelegate) ?: return

        SBWrapper.runFunction(licenseInfo, resultDelegate) {
            updateSubscription(eventHandler, resultDelegate)
        }
    }
}
