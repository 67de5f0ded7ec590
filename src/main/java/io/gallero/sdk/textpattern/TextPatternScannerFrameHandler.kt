/*
 * Runs a TextPatternScanner on camera preview frames and passes each result, with its frame, to
 * every registered result handler. The camera view calls handleFrame, which scans the raw frame
 * and hands the outcome to notifyHandlers inside processResult inherited from FrameHandler.
 * Adding, removing, clearing and notifying all lock the same handler set, so handlers can change
 * from other threads.
 */
package io.gallero.sdk.textpattern

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView

class TextPatternScannerFrameHandler(private val textPatternScanner: TextPatternScanner) : FrameHandler() {

    private val resultHandlers = mutableSetOf<ResultHandler>()

    /**
     * Because `or` does not short-circuit, every handler runs even after one returns true, and the
     * frame counts as handled if any handler does.
     */
    private fun notifyHandlers(result: Result<TextPatternScannerResult>, frame: Frame) = processResult {
        var cumulativeResult = false
        synchronized(resultHandlers) {
            resultHandlers.forEach { cumulativeResult = cumulativeResult or it.handle(result, frame) }
        }
        cumulativeResult
    }

    fun addResultHandler(resultHandler: ResultHandler): Boolean = synchronized(resultHandlers) { resultHandlers.add(resultHandler) }
    fun clearResultHandlers() = synchronized(resultHandlers) { resultHandlers.clear() }
    /**
     * This locks the handler instance, so scans run one at a time.
     */
    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean = notifyHandlers(textPatternScanner.run(previewFrame.frame), previewFrame)
    fun removeResultHandler(resultHandler: ResultHandler): Boolean = synchronized(resultHandlers) { resultHandlers.remove(resultHandler) }

    // ----------------------------------------------------------------------

    fun interface ResultHandler : BaseResultHandler<TextPatternScannerResult>

    abstract class TextPatternScannerResultHandler : ResultHandler // just a subtype alias

    // ----------------------------------------------------------------------

    companion object {
        /** Attaches a new [TextPatternScannerFrameHandler] to the given [IGalleroCameraView] and the specified [TextPatternScanner] and returns the created [TextPatternScannerFrameHandler] instance. */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, textPatternScanner: TextPatternScanner): TextPatternScannerFrameHandler = TextPatternScannerFrameHandler(textPatternScanner).also { cameraView.addFrameHandler(it) }
    }
}
