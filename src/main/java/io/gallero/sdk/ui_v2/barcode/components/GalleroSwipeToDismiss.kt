package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.DismissDirection
import androidx.compose.material.DismissState
import androidx.compose.material.DismissValue
import androidx.compose.material.rememberDismissState
import androidx.compose.material.Icon
import androidx.compose.material.SwipeToDismiss
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.barcode.configuration.SwipeToDelete
import io.gallero.sdk.ui_v2.common.GalleroColor

/**
 * Shows the list cell, wrapped in a swipe-to-dismiss container when enabled
 * [enabled]:Flag for whether the barcode item can be dismissed
 * [item]:item barcode item to be checked
 * [config]:config of the swipeable function
 * [dismissState]:current dismiss status
 * [listCell]:cell being shown for each list item
 * [listPlaceholder]:list placeholder being shown when there is loading or error state
 */

@Composable
fun MaybeSwipeToDismiss(
    enabled: Boolean,
    item: BarcodeFormattedData,
    config: SwipeToDelete,
    dismissState: DismissState,

    listCell: @Composable () -> Unit,
    listPlaceholder: @Composable (() -> Unit)?
) {
    if (enabled) {
        // Only end-to-start swipes are accepted, which is why the trash icon is aligned to the end
        // edge of the background.
        SwipeToDismiss(
            dismissState,
            modifier = Modifier.fillMaxWidth(),
            directions = setOf(
                DismissDirection.EndToStart
            ),
            background = {
                CellBackgroundForDismiss(config)
            },
            dismissContent = {
                ListCellOrPlaceholder(
                    item,
                    listCell, listPlaceholder
                )
            })
    } else {
        // Without swiping, the cell or placeholder is drawn directly, with no dismiss container.
        ListCellOrPlaceholder(
            item,
            listCell, listPlaceholder
        )
    }
}

@Composable
private fun ListCellOrPlaceholder(
    item: BarcodeFormattedData,
    listCell: @Composable () -> Unit,
    placeholder: @Composable (() -> Unit)?
) {
    // The placeholder replaces the cell only when one is given and the item is loading or in
    // error; with no placeholder the cell is drawn whatever the item's state.
    if (placeholder == null || (!item.isLoading && !item.isError)) {
        listCell()
    } else {
        placeholder()
    }
}

@Composable
private fun CellBackgroundForDismiss(config: SwipeToDelete) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(114.dp)
            .background(config.backgroundColor.colorOrPalette())
            .padding(
                end = 29.dp,
            ),
        contentAlignment = Alignment.CenterEnd
    ) {
        // The icon has no content description; its tint, like the background colour, comes from
        // the swipe config.
        Icon(
            painter = painterResource(R.drawable.ic_trash),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = config.iconColor.colorOrPalette()
        )
    }
}

/**
 * just for studio visualization purposes
 */
@Preview
@Composable
private fun SwipeToDismissPreview() {
    // Sets custom colours on the swipe config of a new default MultipleScanningMode to render the
    // background alone.
    with(MultipleScanningMode().sheetContent.swipeToDelete) {
        iconColor = GalleroColor("#AA0000")
        backgroundColor = GalleroColor("#009999")
        CellBackgroundForDismiss(this)
    }
}

/**
 * One row of the multiple scanning sheet: the barcode's cell, a placeholder while it loads or
 * failed, and swipe to delete when the sheet allows it.
 */
@Composable
internal fun BarcodeListItem(
    item: BarcodeFormattedData,
    onDeleteClick: (String) -> Unit,
    config: SheetContent,
    showCounter: Boolean,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit,
) {
    val dismissState = rememberDismissState(confirmStateChange = {
        if (it == DismissValue.DismissedToStart) onDeleteClick(item.uuid)
        it == DismissValue.DismissedToStart
    })
    MaybeSwipeToDismiss(
        enabled = config.swipeToDelete.enabled,
        item = item,
        config = config.swipeToDelete,
        dismissState = dismissState,
        listCell = {
            BarcodeListCell(
                config = config,
                showCounter = showCounter,
                manualCountChangeEnabled = manualCountChangeEnabled,
                manualCountChangeColor = manualCountChangeColor,
                barcodeFormattedData = item,
                onPlusClick = onCounterPlus,
                onMinusClick = onCounterMinus,
                onCountClick = onCounterManual,
            )
        },
        listPlaceholder = { PlaceholderBarcodeListCell(config = config, manualCountChangeEnabled = manualCountChangeEnabled) },
    )
}
