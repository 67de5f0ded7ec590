/*
 * Default colors for cropping anchor points and edges, all opaque white.
 */
package io.gallero.sdk.reactnative.models

import android.graphics.Color

object CroppingViewDefaultConfiguration {
    const val DEFAULT_ANCHOR_POINTS_COLOR = Color.WHITE
    const val DEFAULT_EDGE_COLOR = Color.WHITE
    const val DEFAULT_EDGE_ON_LINE_COLOR = Color.WHITE
}
