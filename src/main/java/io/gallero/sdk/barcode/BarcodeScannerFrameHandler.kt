/*
 * Runs a BarcodeScanner on camera preview frames, throttled by a minimum interval, and passes each
 * result to every registered handler.
 */
package io.gallero.sdk.barcode

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView

class BarcodeScannerFrameHandler(private val barcodeScanner: BarcodeScanner) : FrameHandler() {

    /**
     * add, remove and the loop in handleFrame all lock this set, so handlers can change while
     * frames are being handled.
     */
    private val handlers = mutableSetOf<ResultHandler>()
    /**
     * At 0, every frame is scanned.
     */
    private var scanningInterval = 0L
    private var lastScanTime = 0L

    fun interface ResultHandler : BaseResultHandler<BarcodeScannerResult>

    fun addResultHandler(handler: ResultHandler): Boolean = synchronized(handlers) { handlers.add(handler) }

    fun removeResultHandler(handler: ResultHandler): Boolean = synchronized(handlers) { handlers.remove(handler) }

    /** Frames that come less than [interval] ms after the last scanned one are passed over. */
    fun setScanningInterval(interval: Long) {
        scanningInterval = interval
    }

    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        val now = System.currentTimeMillis()
        // For example, with an interval of 500, a last scan at 1000 and a frame at 1400, the gap
        // is 400, so the frame is skipped with false; a frame at 1500 is scanned.
        if (now - lastScanTime < scanningInterval) return false
        lastScanTime = now
        val result: Result<BarcodeScannerResult> = barcodeScanner.run(previewFrame.frame)
        return processResult {
            var processed = false
            synchronized(handlers) {
                // The non-short-circuit or lets every handler run even after one has returned
                // true.
                handlers.forEach { processed = processed or it.handle(result, previewFrame) }
            }
            processed
        }
    }

    companion object {
        /**
         * Reuses a handler already on the view, which keeps its original scanner and ignores the
         * one passed here. addFrameHandler is called in either case.
         */
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, barcodeScanner: BarcodeScanner): BarcodeScannerFrameHandler =
            (cameraView.getAttachedFrameHandler(BarcodeScannerFrameHandler::class.java)
                ?: BarcodeScannerFrameHandler(barcodeScanner)).also { cameraView.addFrameHandler(it) }
    }
}
