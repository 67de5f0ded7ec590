package io.gallero.core

import android.os.Handler
import android.os.Looper
import io.gallero.common.Result

/**
 *  Base abstract class which provides a native implementation pointer [nativeImplPtr] and a functional for
 *  safely managing native memory by disposing it after [disposeTimeoutMs].
 */
abstract class SelfDisposable(private val disposeTimeoutMs: Long = DISPOSE_TIMEOUT_MS) {
    protected var nativeImplPtr: Long = 0L

    private val handler by lazy {
        // Dispose callbacks run on the main thread and wait for the monitor held by a running
        // call.
        Handler(Looper.getMainLooper())
    }

    private val disposeRunnable by lazy {
        Runnable {
            dispose()
        }
    }

    protected abstract fun init(): Result<Unit>

    protected abstract fun disposeNative()

    /**
     * Initializes [nativeImplPtr] if needed and runs code specified [disposingFunc].
     * Being called resets the disposing timer if set.
     */
    @Synchronized
    protected fun <T> runDisposing(disposingFunc: () -> Result<T>): Result<T> {
        // Cancels a pending dispose so the timer counts from the end of this call.
        handler.removeCallbacks(disposeRunnable)
        // Zero means not yet initialized or already disposed; init() is expected to set the
        // pointer.
        if (nativeImplPtr == 0L) {
            val result = init()
            // No timer is started here because nothing was created.
            if (result is Result.Failure) {
                return result
            }
        }

        val result = disposingFunc()
        // If no further call arrives within disposeTimeoutMs, the native object is freed.
        startDisposingTimer()
        return result
    }

    /**
     * Initializes [nativeImplPtr] if needed and runs code specified [disposingFunc].
     * Being called resets the disposing timer if set.
     * Assumed the specified [disposingFunc] function does NOT throw any exceptions.
     */
    @Synchronized
    protected fun runDisposingNoFail(disposingFunc: () -> Unit) {
        handler.removeCallbacks(disposeRunnable)
        if (nativeImplPtr == 0L) {
            val result = init()
            if (result is Result.Failure) {
                return
            }
        }

        disposingFunc()
        startDisposingTimer()
    }

    protected fun startDisposingTimer() {
        handler.removeCallbacks(disposeRunnable)
        handler.postDelayed(disposeRunnable, disposeTimeoutMs)
    }

    @Synchronized
    private fun dispose() {
        // Zero check makes dispose run once, so a finalizer after a timed dispose does nothing.
        if (nativeImplPtr != 0L) {
            disposeNative()
            nativeImplPtr = 0L
        }
    }

    protected fun finalize() {
        dispose()
    }

    companion object {
        private const val DISPOSE_TIMEOUT_MS: Long = 5000
    }
}
