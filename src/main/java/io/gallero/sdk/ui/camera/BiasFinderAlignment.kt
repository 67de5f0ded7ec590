package io.gallero.sdk.ui.camera

import kotlin.math.roundToInt

/** Alignment by a bias: -1 at the start (top or left), 0 centred, 1 at the end. */
object BiasFinderAlignment {
    data class Vertical(val bias: Float = 0f) : FinderAlignment.Vertical {
        override fun align(finderHeight: Int, space: Int): Int = offset(finderHeight, space, bias)
    }

    data class Horizontal(val bias: Float = 0f) : FinderAlignment.Horizontal {
        override fun align(finderWidth: Int, space: Int): Int = offset(finderWidth, space, bias)
    }

    private fun offset(size: Int, space: Int, bias: Float) = ((space - size) / 2f * (1 + bias)).roundToInt()
}
