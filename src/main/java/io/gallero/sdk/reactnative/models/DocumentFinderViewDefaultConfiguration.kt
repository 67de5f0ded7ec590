/*
 * Document finder defaults; the overlay color is asserted non-null, so a null parse fails when the
 * object first initializes.
 */
package io.gallero.sdk.reactnative.models

import android.graphics.Color
import io.gallero.sdk.geometry.AspectRatio
import io.gallero.sdk.reactnative.extensions.Utils

object DocumentFinderViewDefaultConfiguration {
    val DEFAULT_FINDER_LINE_COLOR = Color.WHITE
    val DEFAULT_OVERLAY_COLOR = Utils.tryToParseRGBAHexColor("#000000CC")!!
    val DEFAULT_ASPECT_RATIO = listOf(AspectRatio(1.0, 1.4142))
}
