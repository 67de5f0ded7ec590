package io.gallero.sdk.autosnapping

import android.graphics.PointF
import android.os.SystemClock
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Snaps once a document is detected well (status OK) in every frame for the time that sensitivity
 * sets, telling [stateListener] the time left on each such frame; a frame without one cancels.
 */
abstract class BaseDocumentAutoSnappingController(cameraView: IGalleroCameraView) :
    BaseAutoSnappingController<BaseDocumentAutoSnappingController.Param>(cameraView) {

    data class Param(val status: DocumentDetectionStatus, val pointsNormalized: List<PointF>)

    var stateListener: IAutoSnappingController.AutoSnappingStateListener = object : IAutoSnappingController.AutoSnappingStateListener {
        override fun onAutoSnappingFinished() {}
    }

    override fun runPredicates(param: Param): Boolean {
        if (param.status != DocumentDetectionStatus.OK) {
            if (snapDueAt != null) stateListener.onAutoSnappingCanceled()
            resetPredicates()
            return false
        }
        return super.runPredicates(param).also { due ->
            if (!due) stateListener.onAutoSnappingIn(snapDueAt!! - SystemClock.uptimeMillis())
        }
    }
}
