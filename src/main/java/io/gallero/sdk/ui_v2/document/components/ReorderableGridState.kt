/*
 * Tracks a drag-to-reorder gesture over a lazy grid. onDragStart picks the item under the touch
 * point, and onDrag adds up pointer movement, animates the floating view's offsets, updates the
 * hovered item and auto-scrolls near the top or bottom edge. onDragEnd reports the source and
 * target indices through onPageOrderChanged. All state lives in Compose states and Animatables, so
 * readers recompose, and every animation or scroll runs in the supplied scope. Callers keep
 * containerSize current and call onDragStart before onDrag.
 */
package io.gallero.sdk.ui_v2.document.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.max

class ReorderableGridState(
    val gridState: LazyGridState,
    val scope: CoroutineScope,
    val onPageOrderChanged: (Int, Int) -> Unit,
) {
    /**
     * Only its height is read, by checkForOverScroll, to place the bottom edge zone.
     */
    val containerSize = mutableStateOf(IntSize(0, 0))

    /**
     * Touch point at drag start in the grid's layout coordinates; adding draggedDistance gives the
     * current pointer point.
     */
    val initialOffset = mutableStateOf(Offset(0f, 0f))

    // How far a dragged item has been moved from 'initialOffset'
    val draggedDistance = mutableStateOf(Offset(0f, 0f))

    // Current dragged view coordinates
    val viewOffsetX = Animatable(0f)
    val viewOffsetY = Animatable(0f)

    val draggedItem = mutableStateOf<LazyGridItemInfo?>(null)

    val hoveredItem = mutableStateOf<LazyGridItemInfo?>(null)

    /**
     * Holds the single running edge-scroll animation so onDrag can skip launching another while it
     * is active.
     */
    private var overscrollJob by mutableStateOf<Job?>(null)


    // Gestures handling
    fun onDrag(dragAmount: Offset) {
        // How far it has been dragged from the point where it was initially tapped
        draggedDistance.value += dragAmount
        // Set new coordinates to display a moving view during drag
        scope.launch {
            viewOffsetX.animateTo(draggedDistance.value.x)
        }
        scope.launch {
            viewOffsetY.animateTo(draggedDistance.value.y)
        }

        // When the pointer is between cells or off the grid, the earlier hovered item is kept as
        // the drop target.
        val hoveredItem = getHoveredItem(gridState, draggedDistance.value + initialOffset.value)
        hoveredItem?.let {
            this.hoveredItem.value = it
        }

        // Prevent multiple overscroll jobs from running at the same time
        if (overscrollJob?.isActive == true) {
            return
        }

        // Get scroll offset if needed
        checkForOverScroll()
            .takeIf { it != 0f }
            ?.let {
                // Each onDrag near an edge starts at most one short scroll, so scrolling continues
                // in steps while drag events keep arriving.
                overscrollJob = scope.launch {
                    gridState.animateScrollBy(it, tween(100, easing = LinearEasing))
                }
            }
            ?: kotlin.run {
                overscrollJob?.cancel()
            }
    }

    fun onDragStart(initialOffset: Offset) {
        this.initialOffset.value = initialOffset
        // If no item is under the touch point, draggedItem keeps its previous value and the
        // offsets are not reset.
        getHoveredItem(gridState, initialOffset)?.let {
            draggedItem.value = it
        }
        if (draggedItem.value != null) {
            draggedDistance.value = Offset(0f, 0f)
            scope.launch {
                viewOffsetX.animateTo(0f)
            }
            scope.launch {
                viewOffsetY.animateTo(0f)
            }
        }
    }

    fun onDragEnd() {
        // Both fall back to -1 when unset; dropping back on the item's own cell gives equal
        // indices, so nothing is reported.
        val fromIndex = draggedItem.value?.index ?: -1
        val toIndex = hoveredItem.value?.index ?: -1

        overscrollJob?.cancel()
        overscrollJob = null

        stopDragging()

        if (fromIndex != toIndex) {
            onPageOrderChanged(fromIndex, toIndex)
        }
    }

    fun onDragCancel() {
        overscrollJob?.cancel()
        overscrollJob = null
        stopDragging()
    }

    private fun stopDragging() {
        draggedDistance.value = Offset(0f, 0f)
        draggedItem.value = null
        hoveredItem.value = null
        scope.launch {
            // Snapping, not animating, makes the floating view jump straight back; both snaps run
            // in order in one coroutine.
            viewOffsetX.snapTo(0f)
            viewOffsetY.snapTo(0f)
        }
    }

    private fun getHoveredItem(
        gridState: LazyGridState,
        offset: Offset
    ): LazyGridItemInfo? =
        gridState.layoutInfo.visibleItemsInfo
            .find { item ->
                item.offset.x.let { itemX -> itemX..itemX + item.size.width }
                    .contains(offset.x.toInt()) &&
                        item.offset.y.let { itemY -> itemY..itemY + item.size.height }
                            .contains(offset.y.toInt())
            }

    // Return how much should be scrolled by if dragged item is over an edge
    private fun checkForOverScroll(): Float {
        return draggedItem.value?.let {
            // Define offset zone in pixels where item reached top/bottom of container and it should scroll
            val offsetZone = max(it.size.height / 2f, 300f)
            // Current pointer position
            val draggedItemPoint = draggedDistance.value + initialOffset.value

            // With a 300 px zone, y = 100 gives -(200)/2 = -100 (scroll up); a pointer above the
            // container caps at -150. With height 2000, y = 1900 gives (1900 - 1700)/2 = 100.
            return when {
                // Lean 'Top'
                draggedItemPoint.y < offsetZone -> -(offsetZone - draggedItemPoint.y)
                    .coerceAtMost(offsetZone) / 2f
                // Lean 'Bottom'
                draggedItemPoint.y > containerSize.value.height - offsetZone -> (draggedItemPoint.y -
                        (
                                containerSize.value.height - offsetZone
                                )
                        )
                    .coerceAtMost(offsetZone) / 2f

                else -> 0f
            }
        } ?: 0f
    }
}
