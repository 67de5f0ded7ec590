/*
 * Drives automatic snapping for checks from scan results. On construction it registers a result
 * handler on a CheckScannerFrameHandler. For each successful result that arrives while the
 * controller is resumed, it calls trySnap with a Param whose status is true only when the magnetic
 * ink strip status is SUCCESS. runPredicates runs the base predicates only for a true status and
 * calls resetPredicates otherwise. detach removes the result handler and, for controllers built by
 * attach, also removes the frame handler from the camera view.
 */
package io.gallero.sdk.check

import io.gallero.common.Result
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.ui.camera.IGalleroCameraView

class CheckAutoSnappingController @JvmOverloads constructor(
        private val cameraView: IGalleroCameraView,
        private val checkFrameHandler: CheckScannerFrameHandler,
        private val needDetachFromView: Boolean = false
) : BaseAutoSnappingController<CheckAutoSnappingController.Param>(cameraView) {

    data class Param(val status: Boolean)

    companion object {

        @JvmStatic
        fun attach(
                cameraView: IGalleroCameraView,
                checkScanner: CheckScanner
        ): CheckAutoSnappingController {
            // If the view already has a CheckScannerFrameHandler, that one is reused and the
            // checkScanner argument is ignored.
            val handler = cameraView.getAttachedFrameHandler(CheckScannerFrameHandler::class.java) ?: CheckScannerFrameHandler(checkScanner)
            cameraView.addFrameHandler(handler)

            // Passing true makes detach remove the frame handler from the view, even when it was
            // reused here rather than created.
            return CheckAutoSnappingController(cameraView, handler, true)
        }

        @JvmStatic
        fun attach(
                cameraView: IGalleroCameraView,
                frameHandler: CheckScannerFrameHandler
        ): CheckAutoSnappingController {
            cameraView.addFrameHandler(frameHandler)
            return CheckAutoSnappingController(cameraView, frameHandler, true)
        }
    }

    /**
     * The lambda always returns false, so this handler never reports a frame as processed,
     * whatever the result.
     */
    private val resultHandler = CheckScannerFrameHandler.ResultHandler { result, _ ->
        if (result is Result.Success) {
            try {
                val data = result.data
                if (isResumed.get()) {
                    // Any status other than SUCCESS yields Param(false), which runPredicates turns
                    // into a predicate reset.
                    val isDetected = data.status == CheckMagneticInkStripScanningStatus.SUCCESS
                    trySnap(Param(isDetected))
                }
            } catch (e: Throwable) {
                // Errors while handling a frame result are ignored
            }
        }

        false
    }

    init {
        isShakeDetectionEnabled = true
        sensitivity = 1.0f
        forceAutofocusBeforeSnap = false
        // Registering in init means results start arriving as soon as the controller exists, but
        // they are acted on only while isResumed is true.
        checkFrameHandler.addResultHandler(resultHandler)
    }

    override fun runPredicates(param: Param): Boolean {
        // A frame with status false stops the predicate chain and clears its state, so snapping
        // needs the base predicates to pass on frames with status true.
        return if (param.status) super.runPredicates(param) else {
            resetPredicates()
            false
        }
    }

    override fun detach() {
        checkFrameHandler.removeResultHandler(resultHandler)
        if (needDetachFromView) {
            cameraView.removeFrameHandler(checkFrameHandler)
        }
    }
}
