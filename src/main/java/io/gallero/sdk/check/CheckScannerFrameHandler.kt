/*
 * Runs a CheckScanner on each camera frame and hands the result to every registered ResultHandler.
 * handleFrame is synchronized on this instance, so frames are scanned one at a time. The handler
 * set has its own lock, so handlers can be added or removed from other threads while results are
 * being dispatched. A frame counts as processed when any handler returns true. The attach helper
 * reuses a handler that is already on the view.
 */
package io.gallero.sdk.check

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider

class CheckScannerFrameHandler(
        private val checkScanner: CheckScanner
) : FrameHandler() {

    /**
     * Because this is a set, adding the same handler twice keeps only one entry.
     */
    private val handlers = mutableSetOf<ResultHandler>()
    private val logger: Logger = LoggerProvider.getLogger()

    private fun notifyHandlers(result: Result<CheckScanningResult>, frame: Frame): Boolean {
        return processResult {
            var processed = false
            synchronized(handlers) {
                // Every handler is called even after one returns true, because `or` does not
                // short-circuit.
                handlers.forEach { handler ->
                    processed = processed or handler.handle(result, frame)
                }
            }
            processed
        }
    }

    /**
     * Adds a ResultHandler to this Frame Handler.
     *
     * @return `true` if added, `false` if already exists.
     */
    fun addResultHandler(handler: ResultHandler): Boolean {
        synchronized(handlers) { return handlers.add(handler) }
    }

    fun interface ResultHandler : BaseResultHandler<CheckScanningResult>

    abstract class CheckScannerResultHandler : ResultHandler

    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()
        // The scan runs before any handler is consulted, even when the set is empty.
        val result = checkScanner.run(previewFrame.frame)
        return notifyHandlers(result, previewFrame)
    }

    /**
     * Removes a ResultHandler from this Frame Handler.
     *
     * @return `true` if removed, `false` if not found.
     */
    fun removeResultHandler(handler: ResultHandler): Boolean {
        synchronized(handlers) { return handlers.remove(handler) }
    }

    companion object {
        @JvmStatic
        fun attach(
                cameraView: IGalleroCameraView,
                checkScanner: CheckScanner
        ): CheckScannerFrameHandler {
            // When a handler of this type is already attached, the given checkScanner is ignored.
            val checkScannerFrameHandler = cameraView.getAttachedFrameHandler(CheckScannerFrameHandler::class.java)
                    ?: CheckScannerFrameHandler(checkScanner)

            cameraView.addFrameHandler(checkScannerFrameHandler)

            return checkScannerFrameHandler
        }
    }
}
