/*
 * Stops the camera preview when a Compose disposable effect ends, using whichever view the shared
 * state holds at dispose time.
 */
package io.gallero.sdk.ui_v2.common.camera

import android.widget.FrameLayout

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import io.gallero.sdk.ui.camera.IGalleroCameraView

class CameraViewDisposer(
    private val cameraViewProp: MutableState<FrameLayout?>
) : DisposableEffectResult {
    override fun dispose() {
        val cameraView = cameraViewProp.value
        // A null value or a plain FrameLayout skips the stop.
        if (cameraView is IGalleroCameraView) {
            cameraView.stopPreview()
        }
    }
}
