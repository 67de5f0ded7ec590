/*
 * Adapts the finder math recalculation callback to Compose by writing each calculated inset into
 * the held mutable state, replacing the previous value.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.MutableState
import androidx.core.graphics.Insets

import io.gallero.sdk.camera.FinderMathRecalculateDelegate

internal class FinderCoordinatesRecalculateDelegate(
    private val finderCoordinates: MutableState<Insets>
) : FinderMathRecalculateDelegate {

    override fun onRecalculate(calculatedInset: Insets) {
        finderCoordinates.value = calculatedInset
    }
}
