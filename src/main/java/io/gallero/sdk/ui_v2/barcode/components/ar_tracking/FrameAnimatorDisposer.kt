/*
 * Cancels the wrapped ValueAnimator when the owning Compose effect is disposed, which stops its
 * animation.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ValueAnimator
import androidx.compose.runtime.DisposableEffectResult

class FrameAnimatorDisposer(
    private val frameAnimator: ValueAnimator,
) : DisposableEffectResult {
    override fun dispose() {
        frameAnimator.cancel()
    }
}
