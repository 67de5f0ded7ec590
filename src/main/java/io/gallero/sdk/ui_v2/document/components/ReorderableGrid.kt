/*
 * Adds drag-to-reorder to a lazy vertical grid. The grid modifier records the container size and
 * passes long-press drag events into a ReorderableGridState. Each DraggableItem reads that state's
 * dragged and hovered items to decide how to draw itself. The remember function builds the state
 * around a grid state and a callback for order changes.
 */
package io.gallero.sdk.ui_v2.document.components

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import kotlinx.coroutines.CoroutineScope

@Composable
fun Modifier.reorderableVerticalGrid(
    key: Any?,
    reorderingState: ReorderableGridState
): Modifier =
    this
        .onGloballyPositioned {
            // Runs on every placement, so the state's containerSize always holds the grid's latest
            // measured size in pixels.
            reorderingState.containerSize.value = it.size
        }
        .pointerInput(key) {
            // Drags start only after a long press, and each drag callback goes straight to the
            // state. When key changes, pointerInput restarts this detector and drops any gesture
            // in progress.
            detectDragGesturesAfterLongPress(
                onDrag = { _, dragAmount -> reorderingState.onDrag(dragAmount = dragAmount) },
                onDragStart = { offset -> reorderingState.onDragStart(initialOffset = offset) },
                onDragEnd = { reorderingState.onDragEnd() },
                onDragCancel = { reorderingState.onDragCancel() }
            )
        }


// Maximum size, in pixels, of the drag-to-scroll zone.
const val dragToScrollZoneMaxSizePx = 300f

@Composable
fun LazyGridItemScope.DraggableItem(
    dragDropState: ReorderableGridState,
    originalIndex: Int,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(isDragging: Boolean, pageIndex: Int) -> Unit
) {
    var newIndex = originalIndex
    // -1 stands for no drag in progress, because no item index is negative.
    val draggedIndex = dragDropState.draggedItem.value?.index ?: -1
    val hoveredItem = dragDropState.hoveredItem.value

    val draggingModifier = when {
        // The dragged item keeps its slot in the layout but is drawn fully transparent.
        originalIndex == draggedIndex -> Modifier.graphicsLayer {
            alpha = 0f
        }
        
        // Handles a forward drag: items after the dragged one, up to the hovered one, each step
        // back one slot. For example, with item 2 dragged onto item 5, items 3, 4 and 5 get
        // newIndex 2, 3 and 4.
        hoveredItem != null && originalIndex <= hoveredItem.index && originalIndex > draggedIndex -> {
            newIndex = originalIndex - 1
            Modifier.graphicsLayer {
                newIndex = originalIndex - 1
                val visibleItems = dragDropState.gridState.layoutInfo.visibleItemsInfo
                val currentItem = visibleItems.firstOrNull { it.index == originalIndex }
                val previousItem = visibleItems.firstOrNull { it.index == newIndex }
                if (previousItem != null) {
                    // The shift is the target slot's offset minus this item's own offset. For an
                    // item at x=200 whose previous slot sits at x=100, translationX is -100. If
                    // the target slot is not visible, the item is hidden instead.
                    val translationDX = -((currentItem?.offset?.x ?: 0) - previousItem.offset.x)
                    val translationDY = -((currentItem?.offset?.y ?: 0) - previousItem.offset.y)
                    translationX = translationDX.toFloat()
                    translationY = translationDY.toFloat()
                    alpha = 1.0f
                } else {
                    alpha = 0f
                }
            }
        }
        
        // Handles a backward drag, mirroring the forward case. With item 5 dragged onto item 2,
        // items 2, 3 and 4 move to slots 3, 4 and 5.
        hoveredItem != null && originalIndex >= hoveredItem.index && originalIndex < draggedIndex -> {
            newIndex = originalIndex + 1
            Modifier.graphicsLayer {
                newIndex = originalIndex + 1
                val visibleItems = dragDropState.gridState.layoutInfo.visibleItemsInfo
                val currentItem = visibleItems.firstOrNull { it.index == originalIndex }
                val nextItem = visibleItems.firstOrNull { it.index == newIndex }
                if (nextItem != null) {
                    val translationDX = -((currentItem?.offset?.x ?: 0) - nextItem.offset.x)
                    val translationDY = -((currentItem?.offset?.y ?: 0) - nextItem.offset.y)
                    translationX = translationDX.toFloat()
                    translationY = translationDY.toFloat()
                    alpha = 1.0f
                } else {
                    alpha = 0f
                }
            }
        }
        
        else -> Modifier
    }

    Column(
        modifier = modifier.then(draggingModifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Content gets whether it is the dragged item, plus the index it is currently shown at.
        content(originalIndex == draggedIndex, newIndex)
    }
}

/**
 * remember has no keys, so the state is built once and later argument changes are ignored. The
 * default grid state survives configuration changes through its Saver.
 */
@Composable
fun rememberLazyVerticalGridReorderableState(
    gridState: LazyGridState = rememberSaveable(saver = LazyGridState.Saver) { LazyGridState() },
    onPageOrderChanged: (from: Int, to: Int) -> Unit = { _, _ -> },
    scope: CoroutineScope = rememberCoroutineScope()
) = remember { ReorderableGridState(gridState, scope, onPageOrderChanged) }
