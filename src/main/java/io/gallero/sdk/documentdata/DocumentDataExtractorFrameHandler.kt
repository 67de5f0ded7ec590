/*
 * Runs each camera preview frame through a DocumentDataExtractor and fans the result out to a set
 * of registered handlers. handleFrame is synchronized on this instance and passes the result and
 * frame to notifyHandlers, which dispatches inside the base class's processResult. The frame
 * thread and registering callers share the handler set, so every access locks on that set.
 */
package io.gallero.sdk.documentdata

import io.gallero.common.Result
import io.gallero.sap.SapManager
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.security.SapSingleton
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

class DocumentDataExtractorFrameHandler(private val documentDataExtractor: DocumentDataExtractor) : FrameHandler() {
    private val resultHandlers: MutableSet<ResultHandler> = mutableSetOf()

    private val sapManager: SapManager = SapSingleton.getInstance()
    private val logger: Logger = LoggerProvider.getLogger()

    override fun getFrameCroppingMode(): FrameCroppingMode = FrameCroppingMode.SquareToFrameCropping

    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()
        return notifyHandlers(documentDataExtractor.run(previewFrame.frame), previewFrame)
    }

    private fun notifyHandlers(result: Result<DocumentDataExtractionResult>, frame: Frame): Boolean {
        return processResult {
            var cleanup = false
            // The non-short-circuit or calls handle first, so every handler runs even after one
            // returns true. For example, handlers returning false, true, false all run, and the
            // lambda yields true.
            synchronized(resultHandlers) { resultHandlers.forEach { cleanup = it.handle(result, frame) or cleanup } }
            cleanup
        }
    }

    /**
     * Returns false if this handler is already registered, because the set keeps no duplicates.
     */
    fun addResultHandler(resultHandler: ResultHandler): Boolean =
        synchronized(resultHandlers) { resultHandlers.add(resultHandler) }

    fun clearResultHandlers() {
        synchronized(resultHandlers) { resultHandlers.clear() }
    }

    fun removeResultHandler(resultHandler: ResultHandler): Boolean =
        synchronized(resultHandlers) { resultHandlers.remove(resultHandler) }

    fun interface ResultHandler : BaseResultHandler<DocumentDataExtractionResult>

    abstract class DocumentDataExtractorResultHandler : ResultHandler

    companion object {
        @JvmStatic
        fun attach(
            cameraView: IGalleroCameraView,
            documentDataExtractor: DocumentDataExtractor
        ): DocumentDataExtractorFrameHandler {
            // If a handler of this class is already attached, it is reused with its own extractor,
            // and the documentDataExtractor passed in is not used.
            val frameHandler =
                cameraView.getAttachedFrameHandler(DocumentDataExtractorFrameHandler::class.java)
                    ?: DocumentDataExtractorFrameHandler(documentDataExtractor)
            cameraView.addFrameHandler(frameHandler)
            return frameHandler
        }
    }
}
