package io.gallero.sdk.camera.autosnapping

import android.os.SystemClock
import io.gallero.sdk.ui.camera.IGalleroCameraView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Takes a picture on its camera view once frames have passed [runPredicates] without a break for
 * the time that [sensitivity] sets.
 */
abstract class BaseAutoSnappingController<P>(private val cameraView: IGalleroCameraView) {

    var enabled: Boolean = true

    val isResumed = AtomicBoolean(true)

    var isShakeDetectionEnabled: Boolean = false

    /**
     * 1.0 snaps on the first good frame; lower values wait longer, up to MAX_DELAY_MS, with good
     * frames all the time.
     */
    var sensitivity: Float = 1.0f

    var forceAutofocusBeforeSnap: Boolean = false

    var autoSnappingCallback: IAutoSnappingController.Callback? = null

    /** When the snap is due (SystemClock.uptimeMillis), from the first good frame; null before. */
    protected var snapDueAt: Long? = null
        private set

    open fun runPredicates(param: P): Boolean {
        val now = SystemClock.uptimeMillis()
        val dueAt = snapDueAt ?: (now + ((1f - sensitivity) * MAX_DELAY_MS).toLong()).also { snapDueAt = it }
        return now >= dueAt
    }

    fun resetPredicates() {
        snapDueAt = null
    }

    fun trySnap(param: P) {
        if (enabled && isResumed.get() && runPredicates(param)) {
            resetPredicates()
            if (autoSnappingCallback?.onAutoSnapping() != true) {
                cameraView.takePicture(forceAutofocusBeforeSnap, true)
            }
        }
    }

    abstract fun detach()

    private companion object {
        const val MAX_DELAY_MS = 3000
    }
}
