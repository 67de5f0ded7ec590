/*
 * Starts the animator and, being suspend, can only be called from coroutines.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import android.animation.ValueAnimator

internal suspend fun startFrameAnimator(frameAnimator: ValueAnimator) {
    frameAnimator.start()
}
