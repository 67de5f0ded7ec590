/*
 * Runs the credit card scanner on each camera preview frame, remaps the detected normalized quad
 * into finder coordinates when a finder rectangle is set, and passes the result to every
 * registered handler. handleFrame is synchronized: it calls the scanner, adjusts a successful
 * result, then calls notifyHandlers. notifyHandlers reports whether any handler returned true. The
 * handler set has its own lock, so handlers can be added or removed from other threads while a
 * frame is being handled. attach reuses a frame handler already attached to the camera view,
 * creates one only if none is found, and registers the returned instance with the view in both
 * cases.
 */
package io.gallero.sdk.creditcard

import android.graphics.RectF
import io.gallero.common.Result
import io.gallero.sdk.camera.BaseResultHandler
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.ui.camera.IGalleroCameraView
import io.gallero.sdk.util.log.Logger
import io.gallero.sdk.util.log.LoggerProvider
import kotlin.jvm.JvmStatic

class CreditCardScannerFrameHandler(private val creditCardScanner: CreditCardScanner) : FrameHandler() {

    abstract class CreditCardScannerResultHandler : ResultHandler

    fun interface ResultHandler : BaseResultHandler<CreditCardScanningResult>

    private val handlers: MutableSet<ResultHandler> = mutableSetOf()

    private val logger: Logger = LoggerProvider.getLogger()

    @Synchronized
    override fun handleFrame(previewFrame: Frame): Boolean {
        logger.logMethod()

        val scanResult = creditCardScanner.run(previewFrame.frame)
        // Map the normalized quad into finder coordinates when a finder is set
        val frame: Result<CreditCardScanningResult> = if (scanResult is Result.Success) {
            try {
                val result = scanResult.data
                // With no finder rectangle the scanner's result goes through unchanged; only
                // quadNormalized is replaced, and every other field is kept by copy.
                val frame = previewFrame.finderRect?.let { finderRect ->
                    val quadNormalized = mapPolygonToPointsArray(result.quadNormalized, previewFrame.width, previewFrame.height, previewFrame.frameOrientation, RectF(finderRect))
                    result.copy(quadNormalized = quadNormalized)
                } ?: result
                Result.Success(frame)
            } catch (failure: Result.Failure) {
                failure
            } catch (e: Throwable) {
                Result.UnknownError(e.message ?: "Unknown error")
            }
        } else {
            // Scanner failures reach the handlers as they are, with no mapping attempted.
            scanResult
        }

        return notifyHandlers(frame, previewFrame)
    }

    private fun notifyHandlers(
        result: Result<CreditCardScanningResult>,
        frame: Frame
    ): Boolean {
        return processResult {
            synchronized(handlers) {
                // With no handlers registered this stays false.
                var success = false
                handlers.forEach { handler ->
                    success = success or handler.handle(result, frame)
                }
                success
            }
        }
    }

    /**
     * The set ignores a handler that is already registered, so it is still called once per frame.
     */
    fun addResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.add(handler)
        }
    }

    fun removeResultHandler(handler: ResultHandler) {
        synchronized(handlers) {
            handlers.remove(handler)
        }
    }

    companion object {
        @JvmStatic
        fun attach(cameraView: IGalleroCameraView, creditCardScanner: CreditCardScanner): CreditCardScannerFrameHandler {
            // An existing attached handler is returned as is, and the creditCardScanner argument
            // is then not used.
            return (cameraView.getAttachedFrameHandler(CreditCardScannerFrameHandler::class.java)
                ?: CreditCardScannerFrameHandler(creditCardScanner)).also {
                cameraView.addFrameHandler(it)
            }
        }
    }
}
