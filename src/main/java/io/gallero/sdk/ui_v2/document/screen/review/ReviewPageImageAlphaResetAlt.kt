/*
 * Sets the pending image alpha straight to 0 with no animation, interrupting any running one.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal suspend fun resetPageImageAlphaAlt(pendingAlpha: Animatable<Float, AnimationVector1D>) {
    pendingAlpha.snapTo(0f)
}
