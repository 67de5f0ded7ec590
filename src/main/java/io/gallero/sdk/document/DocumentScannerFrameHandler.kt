/*
 * Runs the DocumentScanner on each preview frame and, when the frame has a finder rect, remaps
 * both the absolute and normalized polygons through mapPolygonToPointsArray. It then passes the
 * result to every registered ResultHandler. The frame counts as handled if any handler returns
 * true. Frame processing is serialized on the instance, and the handler set has its own lock, so
 * handlers can be added or removed while frames run.
 */
package io.gallero.sdk.document

import android.graphics.RectF
import io.gallero.common.Result
import io.gallero.common.mapSuccess
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult
import io.gallero.sdk.documentscanner.DocumentScanner
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

class DocumentScannerFrameHandler(private val documentScanner: DocumentScanner) : FrameHandler() {

    fun interface ResultHandler : BaseResultHandler<DocumentDetectionResult>
    abstract class DocumentScannerResultHandler : ResultHandler

    private val logger: Logger = LoggerProvider.getLogger()

    /**
     * A set, so registering the same handler twice keeps one entry, and removal needs the
     * identical instance; always accessed under synchronized(handlers).
     */
    private val handlers = mutableSetOf<ResultHandler>()

    private fun notifyHandlers(result: Result<DocumentDetectionResult>, frame: Frame) =
        processResult {
            synchronized(handlers) {
                // Non-short-circuit or, so every handler runs even after one returns true; for
                // example, returns false, true, false fold to true.
                handlers.fold(false) { acc, resultHandler ->
                    acc or resultHandler.handle(result, frame)
                }
            }
        }


    /**
     * Synchronized on the instance, so two frames are never scanned at once by the same handler.
     */
    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()
        val finderRect = previewFrame.finderRect
        // A failed scan skips the mapping and is forwarded to handlers unchanged.
        val result = documentScanner.run(previewFrame.frame).mapSuccess { data ->
            val pointsNormalized = (if (finderRect != null) {
                // The normalized points get a RectF copy of the finder rect, while the absolute
                // points below receive finderRect as is.
                mapPolygonToPointsArray(
                    data.pointsNormalized,
                    previewFrame.width,
                    previewFrame.height,
                    previewFrame.frameOrientation,
                    RectF(finderRect)
                )
            } else {
                data.pointsNormalized
            })
            // copy keeps every other field of the detection result, such as status, and replaces
            // only the two point lists.
            data.copy(
                points = if (finderRect != null) {
                    mapPolygonToPointsArray(
                        data.points,
                        previewFrame.width,
                        previewFrame.height,
                        previewFrame.frameOrientation,
                        finderRect
                    )
                } else {
                    data.points
                },
                pointsNormalized = pointsNormalized,
            )
        }
        return notifyHandlers(result, previewFrame)
    }

    /**
     * Returns true only if the handler was not already registered.
     */
    fun addResultHandler(handler: ResultHandler) = synchronized(handlers) {
        handlers.add(handler)
    }

    fun removeResultHandler(handler: ResultHandler) = synchronized(handlers) {
        handlers.remove(handler)
    }

    fun clearResultHandlers() = synchronized(handlers) {
        handlers.clear()
    }

    companion object {
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            scanner: DocumentScanner
        ): DocumentScannerFrameHandler {
            // Reuses a handler already on the view, so repeated attach calls share one scanner
            // pipeline.
            var frameHandler = cameraView.getAttachedFrameHandler(DocumentScannerFrameHandler::class.java)
            if (frameHandler == null) {
                frameHandler = DocumentScannerFrameHandler(scanner)
            }
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
