/*
 * Replaces the finder math's recalculation callback so that each recalculated inset is written
 * into the given Compose state.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.MutableState
import androidx.core.graphics.Insets

import io.gallero.sdk.ui.camera.FinderCoreMath

internal fun bindRecalculateDelegate(
    finderMathCore: FinderCoreMath,
    finderCoordinates: MutableState<Insets>
) {
    finderMathCore.onRecalculateDelegate = FinderCoordinatesRecalculateDelegate(finderCoordinates)
}
