/*
 * Draws the bottom sheet for multi-barcode scanning: a handle row, a header with clear and submit
 * buttons around a count title, a divider, and then either an empty-state view or a lazy list of
 * scanned barcodes. The public composable holds no scan data of its own and passes every user
 * action out through callbacks. The count in the header comes from barcodesCount, not from the
 * size of items, so the caller must keep the two in step. Which counter controls each list row
 * shows depends on the configured scanning mode.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleBarcodesScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * The bottom sheet that contains the list of scanned barcodes.
 */
@Composable
public fun MultipleBarcodesBottomSheet(
    modifier: Modifier = Modifier.fillMaxSize(),
    config: MultipleScanningMode,
    items: List<BarcodeFormattedData>,
    barcodesCount: Int,
    isLoading: Boolean,
    submitEnabled: Boolean,
    onStartScanning: () -> Unit,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onItemDelete: (String) -> Unit,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit,
) {
    Column(modifier = modifier) {
        BottomSheetRow()
        SheetHeader(
            config = config.sheetContent,
            itemsCount = barcodesCount,
            onClearClick = onClearClick,
            onSubmitClick = onSubmitClick,
            isLoading = isLoading,
            submitEnabled = submitEnabled,
        )
        Spacer(
            Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(config.sheetContent.dividerColor.colorOrPalette())
        )
        // An empty list shows the empty-state view instead of the list, and only that view can
        // trigger onStartScanning.
        if (items.isEmpty()) {
            BottomSheetEmptyView(
                modifier = Modifier,
                config = config.sheetContent,
                startScanningClick = onStartScanning,
            )
        } else {
            // Both flags need COUNTING mode, and manualCountChangeEnabled decides between them, so
            // at most one is true. In COUNTING mode with manual change on, rows get the manual
            // editor and no plain counter. In any other mode, both flags are false.
            BarcodeList(
                config = config.sheetContent,
                scannedItems = items,
                onItemDelete = onItemDelete,
                onCounterPlus = onCounterPlus,
                onCounterMinus = onCounterMinus,
                onCounterManual = onCounterManual,
                showCounter = !config.sheetContent.manualCountChangeEnabled
                        && config.mode == MultipleBarcodesScanningMode.COUNTING,
                manualCountChangeEnabled = config.sheetContent.manualCountChangeEnabled
                        && config.mode == MultipleBarcodesScanningMode.COUNTING,
                manualCountChangeColor = config.sheetContent.manualCountChangeColor,
            )
        }
    }
}

@Composable
private fun BarcodeList(
    config: SheetContent,
    showCounter: Boolean,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scannedItems: List<BarcodeFormattedData>,
    onItemDelete: (String) -> Unit,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit,
) {
    val state = rememberLazyListState()
    // Holds the list size from the previous run of the effect. It starts at 0, so the first
    // non-empty list also scrolls to the top.
    val count = remember { mutableIntStateOf(0) }
    // Scroll to the top whenever new items were added
    LaunchedEffect(scannedItems) {
        // The effect restarts whenever scannedItems changes, but it scrolls only when the size
        // grew. Going from 3 to 4 items scrolls to index 0, while a delete from 4 to 3 keeps the
        // user's position.
        if (scannedItems.size > count.intValue) {
            state.scrollToItem(index = 0)
        }
        // The size is stored after the check, so the next run compares against this list rather
        // than an older one.
        count.intValue = scannedItems.size
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                this.testTag = "SHEET_BARCODE_ITEM_LIST"
                // This exposes the test tag as a resource id, so UI Automator-based tests can find
                // the list by that tag.
                testTagsAsResourceId = true
            },
        state = state
    ) {
        // Keying rows by uuid keeps each row's state and the scroll position attached to the same
        // barcode when the list changes. Lazy lists reject duplicate keys, so uuids must be unique
        // within scannedItems.
        items(
            items = scannedItems,
            key = { it.uuid },
        ) { item: BarcodeFormattedData ->
            BarcodeListItem(
                item = item,
                onDeleteClick = onItemDelete,
                config = config,
                showCounter = showCounter,
                manualCountChangeEnabled = manualCountChangeEnabled,
                manualCountChangeColor = manualCountChangeColor,
                onCounterPlus = onCounterPlus,
                onCounterMinus = onCounterMinus,
                onCounterManual = onCounterManual,
            )
        }
        item { }
    }
}


/**
 * The left and right boxes each take weight 1f, so they split the leftover width equally and the
 * spinner and title sit centred between them. The clear button is enabled only when the count is
 * above zero, while the caller decides whether submit is enabled.
 */
@Composable
private fun SheetHeader(
    config: SheetContent = MultipleScanningMode().sheetContent,
    itemsCount: Int,
    isLoading: Boolean,
    submitEnabled: Boolean,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit,
) {
    return Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            GalleroButton(
                config = config.clearAllButton,
                enabled = itemsCount > 0,
                testTag = "CLEAN_BUTTON",
                onClick = onClearClick,
            )
        }
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // While isLoading is true, a 24dp spinner in the title colour fades in to the left of
            // the title, followed by a 4dp gap. It fades out again when loading ends.
            AnimatedVisibility(
                visible = isLoading,
                enter = fadeIn(),
                exit = fadeOut(),
            ) {
                Row(
                    verticalAlignment = Alignment.Top
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = config.title.color.colorOrPalette(),
                    )
                    Spacer(modifier = Modifier.width(4.dp))
                }
            }
            // The configured title text is used as a format pattern with itemsCount as its only
            // argument. For example, the pattern "%d Barcodes" with a count of 324 gives "324
            // Barcodes". Limiting the title to one line with an ellipsis keeps it within the 34dp
            // header.
            if (config.title.visible) {
                Text(
                    text = String.format(config.title.textValue(), itemsCount),
                    color = config.title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.h3.withShadow(config.title)
                )
            }
        }
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopEnd) {
            GalleroButton(
                config = config.submitButton,
                enabled = submitEnabled,
                testTag = "SUBMIT_BUTTON",
                onClick = onSubmitClick,
            )
        }
    }
}

/**
 * This preview shows a header count of 324 next to a single list item with the spinner visible. It
 * shows that the title follows barcodesCount rather than the number of items.
 */
@Preview
@Composable
private fun BottomSheetPreview() {
    MultipleBarcodesBottomSheet(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        config = MultipleScanningMode(),
        items = listOf(
            BarcodeFormattedData(
                uuid = "",
                title = "title",
                subtitle = "subtitle",
            ),
        ),
        barcodesCount = 324,
        isLoading = true,
        submitEnabled = true,
        onStartScanning = {},
        onClearClick = {},
        onSubmitClick = {},
        onItemDelete = {},
        onCounterPlus = {},
        onCounterMinus = {},
        onCounterManual = {},
    )
}
