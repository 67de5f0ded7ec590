/*
 * Subscribes to a DocumentScannerFrameHandler's detection results and turns each successful result
 * into a snap attempt on the base controller, but only while the controller is enabled and
 * resumed. It also registers itself as a picture callback, and auto snapping is reported finished
 * once any picture is delivered. The attach factories add the frame handler to the view and set
 * needDetachFromView. Because of that flag, detach also removes the frame handler and the picture
 * callback. With the public constructor, detach removes only the result handler.
 */
package io.gallero.sdk.document

import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.common.mapSuccess
import io.gallero.sdk.autosnapping.BaseDocumentAutoSnappingController
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ui.camera.IGalleroCameraView

/**
 *  Controller class for automatic snapping of documents on a camera preview view.
 *
 *  ### Usage:
 *  Attach the controller to the `IGalleroCameraView` using one of the `attach(...)` methods.
 *  ```kotlin
 *  val autoSnappingController = DocumentAutoSnappingController.attach(cameraView, frameHandler)
 *  ```
 *  Each successful detection result is passed on as a snapping attempt while the controller is enabled and resumed.
 */
class DocumentAutoSnappingController private constructor(
    private val cameraView: IGalleroCameraView,
    private val documentScannerFrameHandler: DocumentScannerFrameHandler,
    private val needDetachFromView: Boolean = false
) : BaseDocumentAutoSnappingController(cameraView), BasePictureCallback {

    /**
     * Kept as a field so that detach can remove the same instance it registered; the frame
     * argument is ignored.
     */
    private val resultHandler: DocumentScannerFrameHandler.ResultHandler =
        DocumentScannerFrameHandler.ResultHandler { result, _ -> handleResult(result) }

    /**
     * Always returns false, so this handler never makes the frame handler's combined result true.
     * Failed results are skipped by mapSuccess.
     */
    private fun handleResult(result: Result<DocumentDetectionResult>): Boolean {
        result.mapSuccess { detectionResult ->
            if (enabled && isResumed.get()) {
                // Only the status and the normalized points reach the snapping logic; absolute
                // points are not used here.
                trySnap(Param(detectionResult.status, detectionResult.pointsNormalized))
            }
        }
        return false
    }

    /**
     * Registration happens as soon as the controller is built, so results can arrive before the
     * constructor caller gets the instance back.
     */
    init {
        documentScannerFrameHandler.addResultHandler(resultHandler)
        cameraView.addPictureCallback(this)
    }

    /**
     * The result handler is always removed; the view registrations are removed only when this
     * controller added them through attach.
     */
    override fun detach() {
        documentScannerFrameHandler.removeResultHandler(resultHandler)
        if (needDetachFromView) {
            cameraView.removeFrameHandler(documentScannerFrameHandler)
            cameraView.removePictureCallback(this)
        }
    }

    /**
     * Any picture, whether auto or manually captured, ends auto snapping; the image and geometry
     * arguments are not used.
     */
    override fun onPictureTakenInternal(
        image: ImageRef,
        imageOrientation: Int,
        finderRect: List<PointF>,
        isCapturedAutomatically: Boolean
    ) {
        // we stop at the first captured image..
        stateListener.onAutoSnappingFinished()
    }

    constructor(cameraView: IGalleroCameraView, documentScannerFrameHandler: DocumentScannerFrameHandler) :
        this(cameraView, documentScannerFrameHandler, false)

    companion object {

        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, documentScanner: DocumentScanner): DocumentAutoSnappingController {
            // An already attached DocumentScannerFrameHandler is reused, and the passed scanner is
            // used only when none exists.
            var frameHandler = cameraView.getAttachedFrameHandler(DocumentScannerFrameHandler::class.java)
            if (frameHandler == null) {
                frameHandler = DocumentScannerFrameHandler(documentScanner)
            }
            cameraView.addFrameHandler(frameHandler)
            return DocumentAutoSnappingController(cameraView, frameHandler, true)
        }

        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, frameHandler: DocumentScannerFrameHandler): DocumentAutoSnappingController {
            cameraView.addFrameHandler(frameHandler)
            return DocumentAutoSnappingController(cameraView, frameHandler, true)
        }
    }

}
