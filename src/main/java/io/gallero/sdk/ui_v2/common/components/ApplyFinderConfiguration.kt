/*
 * Converts the finder configuration from density-independent units to whole pixels, writes the
 * maximum size, aspect ratio and preview insets into the finder math, then recalculates it once.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.graphics.Insets

import io.gallero.sdk.ui.camera.FinderCoreMath

internal fun applyFinderConfiguration(
    finderMathCore: FinderCoreMath,
    density: Density,
    configuration: IFinderConfiguration,
    direction: LayoutDirection
) {
    with(finderMathCore) {
        // -1 when no preferred size is configured
        targetMaxWidth = configuration.preferredMaxWidth?.let { with(density) { it.toPx().toInt() } } ?: -1
        targetMaxHeight = configuration.preferredMaxHeight?.let { with(density) { it.toPx().toInt() } } ?: -1
        requiredAspectRatiosInternal = listOf(configuration.aspectRatio)
        // Left and right padding are resolved for the layout direction, so start and end padding
        // swap sides in right-to-left layouts; toInt drops fractional pixels.
        finderInsets = with(configuration.previewInsets) {
            with(density) {
                Insets.of(
                    calculateLeftPadding(direction).toPx().toInt(),
                    calculateTopPadding().toPx().toInt(),
                    calculateRightPadding(direction).toPx().toInt(),
                    calculateBottomPadding().toPx().toInt()
                )
            }
        }
    }
    finderMathCore.recalculate()
}
