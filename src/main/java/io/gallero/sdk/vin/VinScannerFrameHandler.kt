/*
 * Runs the VIN scanner on each camera frame and passes its result, with the frame, to every
 * registered handler. Frames are handled one at a time per instance, while the handler set has its
 * own lock, so handlers can be added or removed from other threads.
 */
package io.gallero.sdk.vin

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler

class VinScannerFrameHandler(private val vinScanner: VinScanner) : FrameHandler() {

    private val resultHandlers = mutableSetOf<ResultHandler>()

    private fun notifyHandlers(result: Result<VinScannerResult>, frame: Frame) = processResult {
        var cumulativeResult = false
        synchronized(resultHandlers) {
            // `or` does not short-circuit, so every handler sees every frame.
            resultHandlers.forEach { cumulativeResult = cumulativeResult or it.handle(result, frame) }
        }
        // True when at least one handler returned true; false with no handlers.
        cumulativeResult
    }

    fun addResultHandler(resultHandler: ResultHandler): Boolean = synchronized(resultHandlers) { resultHandlers.add(resultHandler) }

    fun removeResultHandler(resultHandler: ResultHandler): Boolean = synchronized(resultHandlers) { resultHandlers.remove(resultHandler) }

    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean = notifyHandlers(vinScanner.run(previewFrame.frame), previewFrame)

    fun interface ResultHandler : BaseResultHandler<VinScannerResult>
}
