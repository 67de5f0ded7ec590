package io.gallero.sdk.camera

import androidx.core.graphics.Insets

/** Receives the finder's place each time it is worked out: its distance from each edge of the view. */
fun interface FinderMathRecalculateDelegate {
    fun onRecalculate(calculatedInset: Insets)
}
