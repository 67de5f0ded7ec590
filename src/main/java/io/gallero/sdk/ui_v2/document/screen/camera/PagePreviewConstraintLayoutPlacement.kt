/*
 * Places every measured child of the page preview constraint layout by handing them to the
 * measurer's layout step.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.constraintlayout.compose.Measurer

/**
 * Places the measured children of the page preview constraint layout.
 */
class PagePreviewConstraintLayoutPlacement(
    val measurer: Measurer,
    val measurables: List<Measurable>,
) : (Placeable.PlacementScope) -> Unit {

    override fun invoke(placementScope: Placeable.PlacementScope) {
        // Brings the measurer into scope so its performLayout extension on PlacementScope can be
        // called.
        with(measurer) {
            placementScope.performLayout(measurables)
        }
    }
}
