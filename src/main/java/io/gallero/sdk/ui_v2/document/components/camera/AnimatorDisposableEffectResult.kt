/*
 * Stops the wrapped animator by cancelling it when the Compose effect that owns this result is
 * disposed.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator

import androidx.compose.runtime.DisposableEffectResult

class AnimatorDisposableEffectResult(
    private val frameAnimator: ValueAnimator
) : DisposableEffectResult {
    override fun dispose() {
        frameAnimator.cancel()
    }

}
