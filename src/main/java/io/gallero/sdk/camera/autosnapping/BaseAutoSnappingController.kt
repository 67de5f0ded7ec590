package io.gallero.sdk.camera.autosnapping

import io.gallero.sdk.ui.camera.IGalleroCameraView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Takes a picture on its camera view once enough frames in a row pass [runPredicates].
 */
abstract class BaseAutoSnappingController<P>(private val cameraView: IGalleroCameraView) {

    var enabled: Boolean = true

    val isResumed = AtomicBoolean(true)

    var isShakeDetectionEnabled: Boolean = false

    /**
     * 1.0 snaps on the first good frame; lower values need more good frames in a row.
     */
    var sensitivity: Float = 1.0f

    var forceAutofocusBeforeSnap: Boolean = false

    var autoSnappingCallback: IAutoSnappingController.Callback? = null

    private var goodFrames = 0

    open fun runPredicates(param: P): Boolean {
        goodFrames++
        return goodFrames >= 1 + ((1f - sensitivity) * MAX_EXTRA_FRAMES).toInt()
    }

    fun resetPredicates() {
        goodFrames = 0
    }

    fun trySnap(param: P) {
        if (enabled && isResumed.get() && runPredicates(param)) {
            resetPredicates()
            if (autoSnappingCallback?.onAutoSnapping() != true) {
                cameraView.takePicture(forceAutofocusBeforeSnap)
            }
        }
    }

    abstract fun detach()

    private companion object {
        const val MAX_EXTRA_FRAMES = 10
    }
}
