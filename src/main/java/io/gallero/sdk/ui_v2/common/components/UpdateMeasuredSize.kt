/*
 * Feeds the maximum width and height of the enclosing BoxWithConstraints, in pixels, into the
 * finder math and then recalculates it.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.BoxWithConstraintsScope

import io.gallero.sdk.ui.camera.FinderCoreMath

internal fun updateMeasuredSize(
    finderMathCore: FinderCoreMath,
    boxWithConstraints: BoxWithConstraintsScope
) {
    finderMathCore.measuredHeight = boxWithConstraints.constraints.maxHeight
    finderMathCore.measuredWidth = boxWithConstraints.constraints.maxWidth
    finderMathCore.recalculate()
}
