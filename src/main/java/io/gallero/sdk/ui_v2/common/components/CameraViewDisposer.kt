/*
 * Runs when a Compose disposable effect ends: if the view yields a camera view of either handled
 * type, that view's finder math reference is cleared, and any other view is left unchanged.
 */
package io.gallero.sdk.ui_v2.common.components

import android.view.View

import androidx.compose.runtime.DisposableEffectResult

import io.gallero.sdk.ui.camera.GalleroCameraXView
import io.gallero.sdk.ui.camera.mock.GalleroMockCameraView

internal class CameraViewDisposer(private val view: View) : DisposableEffectResult {

    override fun dispose() {
        view.getCameraView()?.let {
            when (it) {
                is GalleroCameraXView -> {
                    it.finderCoreMath = null
                }
                is GalleroMockCameraView -> {
                    it.finderCoreMath = null
                }
            }
        }
    }
}
