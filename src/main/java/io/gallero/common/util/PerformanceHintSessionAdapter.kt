package io.gallero.common.util

import android.os.Build
import android.os.PerformanceHintManager

/** Adapter for PerformanceHintManager.Session API. */
class PerformanceHintSessionAdapter(
    targetDurationNanos: Long,
    threads: List<Int>,
) : AutoCloseable {
    companion object {
        // Setting the manager also enables hint sessions on the native side.
        @JvmStatic
        var performanceHintManager: PerformanceHintManager? = null
            set(value) {
                field = value
                // Runs on every assignment, including null.
                enablePerformanceHintSessions()
            }

        @JvmStatic private external fun enablePerformanceHintSessions()
    }

    private var session: PerformanceHintManager.Session? = null

    init {
        // Hint sessions need API 31; on older releases the adapter does nothing.
        if (Build.VERSION.SDK_INT >= 31) { // S
            // Stays null when no manager was set before construction, so reporting and closing
            // then do nothing.
            session = performanceHintManager?.createHintSession(threads.toIntArray(), targetDurationNanos)
        }
    }

    /** Reports the actual duration of the work covered by the session. */
    fun reportExecutionDuration(durationNanos: Long) {
        if (Build.VERSION.SDK_INT >= 31) { // S
            session?.reportActualWorkDuration(durationNanos)
        }
    }

    override fun close() {
        if (Build.VERSION.SDK_INT >= 31) { // S
            session?.close()
        }
    }
}
