/*
 * Starts the supplied frame animator with no extra configuration.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.animation.ValueAnimator

internal fun startFrameAnimation(frameAnimator: ValueAnimator) {
    frameAnimator.start()
}
