package io.gallero.sdk.autosnapping

import android.graphics.PointF
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.camera.autosnapping.IAutoSnappingController
import io.gallero.sdk.documentscanner.DocumentDetectionStatus
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 * Snaps once a document is detected well (status OK) in enough frames in a row.
 */
abstract class BaseDocumentAutoSnappingController(cameraView: IGalleroCameraView) :
    BaseAutoSnappingController<BaseDocumentAutoSnappingController.Param>(cameraView) {

    data class Param(val status: DocumentDetectionStatus, val pointsNormalized: List<PointF>)

    var stateListener: IAutoSnappingController.AutoSnappingStateListener = object : IAutoSnappingController.AutoSnappingStateListener {
        override fun onAutoSnappingFinished() {}
    }

    override fun runPredicates(param: Param): Boolean {
        if (param.status != DocumentDetectionStatus.OK) {
            resetPredicates()
            return false
        }
        return super.runPredicates(param)
    }
}
