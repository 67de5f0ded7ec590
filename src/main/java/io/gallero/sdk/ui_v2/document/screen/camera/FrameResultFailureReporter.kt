/*
 * Hands a failed Result straight to the camera session's sessionError handler when invoked.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import io.gallero.common.Result

class FrameResultFailureReporter(
    private val model: DocumentCameraViewModel,
    private val failure: Result.Failure
) {

    suspend operator fun invoke() {
        model.cameraSession.sessionError(failure)
    }
}
