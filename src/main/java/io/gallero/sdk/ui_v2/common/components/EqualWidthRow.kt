package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy

/**
 * Row layout where all children are measured with equal width:
 * each item gets width = min(largest intrinsic width among children, totalAvailable / childCount).
 */
@Composable
fun EqualWidthRow(
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    content: @Composable () -> Unit
) {
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = remember(horizontalArrangement, verticalAlignment) {
            // The policy is rebuilt only when the arrangement or the alignment changes.
            MeasurePolicy { measurables, constraints ->
                if (measurables.isEmpty()) {
                    // With no children the layout still honors the minimum constraints: coercing 0
                    // yields minWidth and minHeight.
                    val w = 0.coerceIn(constraints.minWidth, constraints.maxWidth)
                    val h = 0.coerceIn(constraints.minHeight, constraints.maxHeight)
                    layout(w, h) {}
                } else {
                    // Each child's natural (intrinsic) width for the available height
                    val naturalWidths = measurables.map { it.maxIntrinsicWidth(constraints.maxHeight) }
                    val maxNatural = naturalWidths.maxOrNull() ?: 0

                    // All items share the widest natural width, capped at availableWidth/n when the width is bounded.
                    val itemWidth = if (constraints.hasBoundedWidth) {
                        // Integer division floors the share, so no child ever exceeds its slot
                        // even when its natural width is larger. For example, maxWidth 100 with 3
                        // children gives 33 each, and the leftover 1px is handed to the
                        // arrangement.
                        maxNatural.coerceAtMost(constraints.maxWidth / measurables.size)
                    } else {
                        maxNatural
                    }

                    // Measure every child with fixed exact width; the height constraints are kept as given
                    val childConstraints = constraints.copy(
                        minWidth = itemWidth,
                        maxWidth = itemWidth
                    )
                    val placeables = measurables.map { it.measure(childConstraints) }

                    // Total width = available (when bounded) or sum of placeable widths (when unbounded).
                    // When bounded the container fills its allocated width; arrangement
                    // controls how the extra space is distributed.
                    val totalWidth = if (constraints.hasBoundedWidth) {
                        constraints.maxWidth
                    } else {
                        // With unbounded width there is no space to distribute, so this equals
                        // childCount × itemWidth.
                        placeables.sumOf { it.width }
                    }
                    val totalHeight = placeables.maxOfOrNull { it.height } ?: constraints.minHeight

                    // Every child was measured at exactly itemWidth, so the arrangement works from
                    // that width rather than from each placeable.
                    val sizes = IntArray(placeables.size) { itemWidth }
                    val xPositions = IntArray(placeables.size)
                    with(horizontalArrangement) {
                        arrange(totalWidth, sizes, layoutDirection, xPositions)
                    }

                    layout(totalWidth, totalHeight) {
                        placeables.forEachIndexed { i, placeable ->
                            val y = verticalAlignment.align(placeable.height, totalHeight)
                            placeable.place(xPositions[i], y)
                        }
                    }
                }
            }
        }
    )
}
