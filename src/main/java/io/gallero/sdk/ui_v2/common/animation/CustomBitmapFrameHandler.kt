package io.gallero.sdk.ui_v2.common.animation

import android.graphics.Bitmap

import io.gallero.common.Result
import io.gallero.sdk.camera.FrameHandler

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Accesses the camera frame and transforms the frame directly into a bitmap.
 * The frame is exposed via a Flow that must be collected from the outside.
 *
 * @param flow the MutableStateFlow that receives a frame bitmap while [showBitmap] is enabled and the flow is empty
 */
class CustomBitmapFrameHandler(val flow: MutableStateFlow<Bitmap?>) : FrameHandler() {

    override fun handleFrame(previewFrame: Frame): Boolean {
        // A frame is converted only while the flow is empty, so the collector must set it back to
        // null to get the next bitmap. Failed conversions are skipped.
        if (showBitmap && flow.value == null) {
            val bitmapResult = previewFrame.frame.toBitmap()
            if (bitmapResult is Result.Success) {
                flow.value = bitmapResult.data
            }
        }

        return false
    }

    override fun getFrameCroppingMode(): FrameCroppingMode {
        return FrameCroppingMode.FullFrame
    }

    var showBitmap: Boolean = false
        set(value) {
            field = value
            // Disabling clears any pending bitmap, so a stale frame is not emitted when the
            // handler is enabled again.
            if (!value) {
                flow.value = null
            }
        }
}
