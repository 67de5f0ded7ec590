package io.gallero.sdk.mrz

import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.LoggerProvider

/**
 * This class provides the logic to attach the [MrzScanner] module to the
 * [IGalleroCameraView]. It will receive and process the camera frames and delegate the results to the registered handlers.
 * Use [attach] factory method for this.
 */
public class MrzScannerFrameHandler(private val mrzScanner: MrzScanner) : FrameHandler() {

    /**
     * If the view already has an MrzScannerFrameHandler, attach returns that one. The mrzScanner
     * passed in is then ignored.
     */
    public companion object {

        /**
         * Attach the MrzScannerFrameHandler to a [IGalleroCameraView], reusing an already attached one if present
         */
        @JvmStatic
        public fun attach(cameraView: IGalleroCameraView, mrzScanner: MrzScanner): MrzScannerFrameHandler =
            (cameraView.getAttachedFrameHandler(MrzScannerFrameHandler::class.java) ?: MrzScannerFrameHandler(mrzScanner))
                .also { cameraView.addFrameHandler(it) }
    }

    /**
     * Handler for scanning result
     */
    public fun interface ResultHandler : BaseResultHandler<MrzScannerResult>

    /**
     * Abstraction over [ResultHandler]
     */
    public abstract class MrzScannerResultHandler: ResultHandler

    private val logger = LoggerProvider.getLogger()
    /**
     * Because this is a set, registering the same handler twice still notifies it only once.
     */
    private val handlers = mutableSetOf<ResultHandler>()

    private fun notifyHandlers(
        result: Result<MrzScannerResult>,
        frame: Frame
    ): Boolean {
        return processResult {
            var isStopped = false
            // Every handler is called even after one returns true. The results are OR-ed, so a
            // single stop request stops the frame. The lock keeps add and remove from changing the
            // set during iteration.
            synchronized(handlers) {
                handlers.forEach { handler ->
                    isStopped = isStopped or handler.handle(result, frame)
                }
            }
            isStopped
        }
    }

    /**
     * Runs the MRZ scanner on [previewFrame] and notifies the registered handlers
     */
    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()

        // handleFrame is @Synchronized, so this handler scans frames one at a time.
        val result = mrzScanner.run(previewFrame.frame)
        return notifyHandlers(result, previewFrame)
    }

    /**
     * Use this handler to be notified of MRZ scanning results
     */
    public fun addResultHandler(handler: ResultHandler): Boolean = synchronized(handlers) {
        handlers.add(handler)
    }

    /**
     * Remove previously registered [handler]
     */
    public fun removeResultHandler(handler: ResultHandler): Boolean = synchronized(handlers) {
        handlers.remove(handler)
    }
}
