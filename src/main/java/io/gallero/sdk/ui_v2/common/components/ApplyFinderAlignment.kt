/*
 * Copies the configured vertical and horizontal alignment into the finder math as bias alignments,
 * resolving the horizontal one against the layout direction.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.ui.unit.LayoutDirection

import io.gallero.sdk.ui.camera.FinderCoreMath

internal fun applyFinderAlignment(
    finderMathCore: FinderCoreMath,
    configuration: IFinderConfiguration,
    direction: LayoutDirection,
) {
    finderMathCore.verticalAlignment = configuration.verticalAlignment.toBiasAlignment()
    finderMathCore.horizontalAlignment = configuration.horizontalAlignment.toBiasAlignment(direction)
}
