/*
 * Sends the camera session to review-or-submit navigation, passing null as its argument.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

class LimitDialogNavigator(
    private val model: DocumentCameraViewModel
) {

    suspend operator fun invoke() {
        model.cameraSession.cameraNavigateReviewOrSubmit(null)
    }
}
