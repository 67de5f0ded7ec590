/*
 * Automatically takes a snap when document data extraction succeeds. A result handler, registered
 * on the frame handler during construction, turns each successful extraction result into a snap
 * attempt carrying its status. runPredicates then lets the attempt through only when the status is
 * OK. The companion attach methods add the frame handler to the camera view and build a controller
 * whose detach removes it again.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.sdk.camera.autosnapping.BaseAutoSnappingController
import io.gallero.sdk.ui.camera.IGalleroCameraView

class DocumentDataAutoSnappingController(
    private val cameraView: IGalleroCameraView,
    private val frameHandler: DocumentDataExtractorFrameHandler,
    private val needDetachFromView: Boolean = false,
) : BaseAutoSnappingController<DocumentDataAutoSnappingController.Param>(
    cameraView = cameraView
) {

    data class Param(val status: DocumentDataExtractionStatus)

    /**
     * Failed results are skipped. A successful result triggers a snap only while the controller is
     * resumed, and any exception thrown by trySnap is swallowed so it never reaches the frame
     * handler.
     */
    private val resultHandler =
        DocumentDataExtractorFrameHandler.ResultHandler { result, _ ->
            if (result is Result.Success) {
                try {
                    val extractionResult = result.data
                    if (isResumed.get()) {
                        trySnap(Param(extractionResult.status))
                    }
                } catch (e: Throwable) {
                    // Errors raised while snapping are ignored
                }
            }
            return@ResultHandler false
        }

    /**
     * Because the handler is registered here, results start driving trySnap without any further
     * call, and they keep doing so until detach runs.
     */
    init {
        isShakeDetectionEnabled = false
        sensitivity = 1.0f
        forceAutofocusBeforeSnap = true
        frameHandler.addResultHandler(resultHandler)
    }

    constructor(
        cameraView: IGalleroCameraView,
        frameHandler: DocumentDataExtractorFrameHandler
    ) : this(cameraView, frameHandler, false)

    override fun detach() {
        frameHandler.removeResultHandler(resultHandler)
        // Only the attach factories set needDetachFromView, so a frame handler that the caller put
        // on the view stays attached.
        if (needDetachFromView) cameraView.removeFrameHandler(frameHandler)
    }

    /**
     * Any status other than OK resets the base predicates and fails at once. For example,
     * ERROR_BAD_CROP returns false without calling super.runPredicates, while OK leaves the
     * decision to the base class.
     */
    override fun runPredicates(param: Param): Boolean =
        listOf(DocumentDataExtractionStatus.OK).contains(param.status).also {
            if (!it) resetPredicates()
        }.let {
            if (it) super.runPredicates(param) else false
        }

    companion object {

        /**
         * Factory method to create a [DocumentDataAutoSnappingController] that attaches to an [IGalleroCameraView].
         * It reuses a [DocumentDataExtractorFrameHandler] already attached to the view or creates a new one.
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            documentDataExtractor: DocumentDataExtractor
        ): DocumentDataAutoSnappingController {
            // If an extractor frame handler is already on the view, it is reused and
            // documentDataExtractor is ignored. Either way the handler is added to the view, and
            // detach removes it again.
            val documentDataExtractorFrameHandler = cameraView.getAttachedFrameHandler(
                DocumentDataExtractorFrameHandler::class.java
            ) ?: DocumentDataExtractorFrameHandler(
                documentDataExtractor = documentDataExtractor,
            )
            cameraView.addFrameHandler(documentDataExtractorFrameHandler)
            return DocumentDataAutoSnappingController(
                cameraView = cameraView,
                frameHandler = documentDataExtractorFrameHandler,
                needDetachFromView = true
            )
        }

        /**
         * Factory method to create a [DocumentDataAutoSnappingController] that attaches to an [IGalleroCameraView]
         * with a custom [DocumentDataExtractorFrameHandler].
         */
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            frameHandler: DocumentDataExtractorFrameHandler
        ): DocumentDataAutoSnappingController {
            cameraView.addFrameHandler(frameHandler)
            return DocumentDataAutoSnappingController(
                cameraView = cameraView,
                frameHandler = frameHandler,
                needDetachFromView = true
            )
        }

    }
}
