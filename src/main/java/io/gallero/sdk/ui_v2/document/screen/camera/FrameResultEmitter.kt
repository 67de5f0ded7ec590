/*
 * Forwards a successful document detection result, paired with the camera frame it came from, into
 * the view model's AR data flow.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.documentscanner.DocumentDetectionResult

class FrameResultEmitter(
    private val result: Result<DocumentDetectionResult>,
    private val model: DocumentCameraViewModel,
    private val frame: FrameHandler.Frame
) {

    suspend operator fun invoke() {
        // A failed result is dropped here, so this emitter never pushes failures downstream.
        val r = result.getOrNull() ?: return
        model._arDataFlow.emit(r to frame)
    }
}
