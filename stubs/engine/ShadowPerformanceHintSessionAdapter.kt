/*
 * Stand-in for the native engine (see README, "Stand-ins"): the engine's performance-hint sessions.
 * The stand-in runs no native threads to hint, so enabling them is a no-op.
 */
package engine

import io.gallero.common.util.PerformanceHintSessionAdapter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(PerformanceHintSessionAdapter::class)
class ShadowPerformanceHintSessionAdapter {
    companion object {
        @JvmStatic @Implementation fun enablePerformanceHintSessions() {}
    }
}
