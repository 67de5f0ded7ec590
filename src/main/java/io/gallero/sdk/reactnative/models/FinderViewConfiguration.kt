/*
 * Default finder view settings: padding, stroke, overlay color, insets, enabled flag and aspect
 * ratio.
 */
package io.gallero.sdk.reactnative.models

import android.graphics.Color
import io.gallero.sdk.geometry.AspectRatio

object FinderViewConfiguration {
    const val DEFAULT_FINDER_MIN_PADDING = 66
    const val DEFAULT_STROKE_COLOR = Color.WHITE
    const val DEFAULT_STROKE_WIDTH = 2
    val DEFAULT_OVERLAY_COLOR = Color.parseColor("#A9000000")
    /**
     * This is one shared mutable instance, so changing its fields changes the default for every
     * reader.
     */
    val DEFAULT_FINDER_INSETS = FinderInsets(10, 10, 10, 10)
    const val DEFAULT_FINDER_ENABLED = false
    val DEFAULT_ASPECT_RATIO = listOf(AspectRatio(4.0, 3.0))
}
