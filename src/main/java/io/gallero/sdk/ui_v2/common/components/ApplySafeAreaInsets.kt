/*
 * Converts the configured safe-area padding to whole-pixel insets, resolving left and right for
 * the layout direction, stores them on the finder math and recalculates it.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.graphics.Insets

import io.gallero.sdk.ui.camera.FinderCoreMath

internal fun applySafeAreaInsets(
    finderMathCore: FinderCoreMath,
    density: Density,
    configuration: IFinderConfiguration,
    direction: LayoutDirection
) {
    finderMathCore.safeAreaInsets = with(configuration.safeAreaInsets) {
        with(density) {
            Insets.of(
                calculateLeftPadding(direction).toPx().toInt(),
                calculateTopPadding().toPx().toInt(),
                calculateRightPadding(direction).toPx().toInt(),
                calculateBottomPadding().toPx().toInt()
            )
        }
    }

    // Recalculation runs after the insets are stored, so it uses the new values.
    finderMathCore.recalculate()
}
