/*
 * Draws the find-and-pick bottom sheet: a handle row, a header with clear and submit buttons
 * around a formatted progress title, a 1dp divider, and then either an empty view or a scrolling
 * list of scanned items. The caller owns all data as Compose `State` objects and receives user
 * actions through callbacks; the per-item callbacks carry the item's `uuid` string. Each list cell
 * colours a left stripe by comparing the item's `count` with its `expectedCount`. It can also show
 * an image, a title, a progress subtitle and a counter, depending on `SheetContent` flags. The
 * list jumps back to the top whenever a different item becomes first, and two previews build
 * sample configurations.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Reads `items.value`, `count.value` and `requestedCount.value` inside this function, so a change
 * to any of them recomposes the whole sheet. `submitButtonEnabled` is passed on as a `State` and
 * is read only inside the header.
 */
@Composable
fun FindAndPickBottomSheet(
    modifier: Modifier = Modifier.fillMaxSize(),
    config: FindAndPickScanningMode,
    items: State<List<BarcodeFormattedData>>,
    count: State<Int>,
    submitButtonEnabled: State<Boolean>,
    requestedCount: State<Int>,
    onResetClick: () -> Unit,
    onSubmitClick: () -> Unit,
    onStartScanning: () -> Unit,
    onItemReset: (String) -> Unit,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit,
) {

    Column(modifier = modifier) {

        BottomSheetRow()

        // The header receives plain `Int` snapshots of the two counters. The title therefore
        // reflects the values from the caller's states, not the size of the item list.
        SheetHeader(
            config.sheetContent,
            submitButtonEnabled,
            count.value,
            requestedCount.value,
            onResetClick,
            onSubmitClick,
        )

        Spacer(
            modifier = Modifier
                .height(1.dp)
                .fillMaxWidth()
                .background(config.sheetContent.dividerColor.colorOrPalette())
        )

        // The empty view is the only place `onStartScanning` is wired. The list replaces it as
        // soon as at least one item exists.
        if (items.value.isEmpty()) {
            BottomSheetEmptyView(
                Modifier,
                config = config.sheetContent,
                startScanningClick = onStartScanning
            )
        } else {
            // The whole `State` is passed rather than its value, so `BarcodeList` reads the list
            // itself and can react to changes in it.
            BarcodeList(
                config = config,
                manualCountChangeEnabled = config.sheetContent.manualCountChangeEnabled,
                manualCountChangeColor = config.sheetContent.manualCountChangeColor,
                scannedItems = items,
                onItemDelete = onItemReset,
                onCounterPlus = onCounterPlus,
                onCounterMinus = onCounterMinus,
                onCounterManual = onCounterManual
            )
        }
    }
}

@Composable
private fun BarcodeList(
    config: FindAndPickScanningMode,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scannedItems: State<List<BarcodeFormattedData>>,
    onItemDelete: (String) -> Unit,
    onCounterPlus: (String) -> Unit,
    onCounterMinus: (String) -> Unit,
    onCounterManual: (String) -> Unit,
) {

    val state = rememberLazyListState()
    // Remembers the `uuid` of the first item seen on the last pass. It starts as null, so the
    // first pass with items always counts as a change.
    val uuid = remember { mutableStateOf<String?>(null) }

    // Restarts each time the list value changes. If the head item's `uuid` differs from the
    // remembered one, the list scrolls to index 0. For example, a new item "4" inserted in front
    // of "1" triggers a scroll, while a count change on existing items keeps the current position.
    // The remembered `uuid` is updated after the check so the next comparison uses the new head.
    LaunchedEffect(scannedItems.value) {
        if (scannedItems.value.firstOrNull()?.uuid != uuid.value) {
            state.scrollToItem(0)
        }
        uuid.value = scannedItems.value.firstOrNull()?.uuid
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .semantics {
                // Exposes the tag as a resource id so UI tests outside Compose can find the list.
                testTag = "SHEET_BARCODE_ITEM_LIST"; testTagsAsResourceId = true
            },
        state = state
    ) {
        // Keying by `uuid` keeps each row's composition and scroll anchoring tied to its item when
        // items are inserted or reordered. `LazyColumn` rejects duplicate keys, so every item's
        // `uuid` must be unique within the list.
        items(
            items = scannedItems.value,
            key = { it.uuid }
        ) { item ->
            FindAndPickBarcodeListCell(
                config = config.sheetContent,
                manualCountChangeEnabled = manualCountChangeEnabled,
                manualCountChangeColor = manualCountChangeColor,
                scanningNotScannedColor = config.scanningNotScannedColor,
                scanningPartialColor = config.scanningPartiallyColor,
                scanningCompleteColor = config.scanningCompletedColor,
                barcodeFormattedData = item,
                onPlusClick = onCounterPlus,
                onMinusClick = onCounterMinus,
                onCountClick = onCounterManual,
            )
        }
        // Trailing spacer at the end of the list
        item {
            // Adds 200dp of empty space after the last cell so the final rows can be scrolled
            // further up the sheet.
            Spacer(
                modifier = Modifier
                    .height(200.dp)
            )
        }
    }
}

@Composable
private fun SheetHeader(
    config: SheetContent,
    submitButtonEnabled: State<Boolean>,
    itemsCount: Int,
    requestedCount: Int,
    onClearClick: () -> Unit,
    onSubmitClick: () -> Unit,
) {
    // The two side boxes share the remaining width equally after the unweighted title is measured.
    // This keeps the title centred whatever the button widths are.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {

        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // The clear button is enabled only when the caller's total count is above zero. That
            // total comes from `count`, not from the number of list rows.
            GalleroButton(
                config = config.clearAllButton,
                enabled = itemsCount > 0,
                onClick = onClearClick,
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            if (config.title.visible) {
                // The configured title text is used as a format string with the scanned count
                // first and the requested count second. For example, "%d/%d scanned" with 7 and 16
                // gives "7/16 scanned". A pattern whose specifiers do not match two integers makes
                // `String.format` throw.
                val title = String.format(config.title.textValue(), itemsCount, requestedCount)
                Text(
                    text = title,
                    color = config.title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.h3.withShadow(config.title)
                )
            }
        }

        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopEnd) {
            // Reads the enabled flag here, so only this button's scope depends on that state.
            GalleroButton(
                config = config.submitButton,
                enabled = submitButtonEnabled.value,
                onClick = onSubmitClick,
                testTag = "SUBMIT_BUTTON"
            )
        }
    }
}

/**
 * Renders one item row. Colours come in as `GalleroColor` values resolved with `colorOrPalette`,
 * and the three callbacks are handed on to the counter along with the item's `uuid`.
 */
@Composable
internal fun FindAndPickBarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    scanningNotScannedColor: GalleroColor,
    scanningPartialColor: GalleroColor,
    scanningCompleteColor: GalleroColor,
    barcodeFormattedData: BarcodeFormattedData,
    onPlusClick: (String) -> Unit,
    onMinusClick: (String) -> Unit,
    onCountClick: (String) -> Unit,
) {
    Surface(
        modifier = modifier.fillMaxWidth(),
        color = config.sheetColor.colorOrPalette(),
    ) {
        // `IntrinsicSize.Min` fixes the row height to its content's minimum intrinsic height.
        // Without it, the `fillMaxHeight` stripe below would have no bounded height to fill.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
        ) {

            // Picks the stripe colour from the item's progress. With `expectedCount` 5, a count of
            // 0 or below gives the not-scanned colour, 3 gives the partial colour, and 5 or 6 give
            // the complete colour. If `expectedCount` is 0, any positive count counts as complete.
            val stripeColor = when {
                barcodeFormattedData.count <= 0 -> scanningNotScannedColor.colorOrPalette()
                barcodeFormattedData.count < barcodeFormattedData.expectedCount -> scanningPartialColor.colorOrPalette()
                barcodeFormattedData.count >= barcodeFormattedData.expectedCount -> scanningCompleteColor.colorOrPalette()
                else -> throw IllegalStateException("Invalid cell count state: count = ${barcodeFormattedData.count}, expected = ${barcodeFormattedData.expectedCount}")
            }

            // The 4dp stripe spans the full cell height because of the intrinsic height set on the
            // parent row.
            Spacer(
                modifier = Modifier
                    .width(4.dp)
                    .fillMaxHeight()
                    .background(color = stripeColor)
            )

            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {

                val context = LocalContext.current
                // Three image cases. A non-empty string other than "BARCODE_IMAGE" is loaded
                // asynchronously by Coil. "BARCODE_IMAGE" together with a bitmap draws that
                // in-memory bitmap. Anything else shows a plain placeholder tile. All three keep
                // the same 42dp rounded slot, so text lines up across rows.
                if (config.barcodeItemImageVisible) {
                    val imageSize = 42.dp
                    if (
                        !barcodeFormattedData.barcodeImage.isNullOrEmpty() &&
                        barcodeFormattedData.barcodeImage != "BARCODE_IMAGE"
                    ) {
                        // The placeholder is a `ColorDrawable` in the palette outline colour,
                        // converted to ARGB, and is shown while the image loads.
                        val request = ImageRequest.Builder(context)
                            .data(barcodeFormattedData.barcodeImage)
                            .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                            .build()
                        AsyncImage(
                            model = request,
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius)),
                            contentScale = ContentScale.Fit,
                        )
                    } else if (
                        barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" &&
                        barcodeFormattedData.barcodeImageBitmap != null
                    ) {
                        // The branch condition has already checked `barcodeImageBitmap` for null.
                        // The Android bitmap is wrapped with `asImageBitmap` for Compose.
                        Image(
                            bitmap = barcodeFormattedData.barcodeImageBitmap!!.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius)),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        // An empty tile in the surface-low colour fills the slot when no image
                        // source applies.
                        Box(
                            modifier = Modifier
                                .size(imageSize)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(
                                    color = paletteColor { sbColorSurfaceLow },
                                    shape = RoundedCornerShape(Constants.Ui.defaultCornerRadius)
                                )
                        )
                    }

                    // This gap exists only when the image slot is shown, so text starts at the
                    // padding edge when images are hidden.
                    Spacer(modifier = Modifier.width(16.dp))
                }

                // Weight 1 lets the text column take the width left after the image and the
                // counter. Long titles are then cut with an ellipsis instead of pushing the
                // counter out.
                Column(modifier = Modifier
                    .wrapContentHeight()
                    .weight(1f)) {
                    if (config.barcodeItemTitle.visible) {
                        Text(
                            text = barcodeFormattedData.title,
                            color = config.barcodeItemTitle.color.colorOrPalette(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.body1
                                .withShadow(config.barcodeItemTitle),
                        )

                        Spacer(modifier = Modifier.height(4.dp))
                    }

                    if (config.barcodeItemSubtitle.visible) {
                        // The subtitle pattern comes from the sheet configuration, not from the
                        // item, and is filled with `count` then `expectedCount`. For example,
                        // "%d/%d added" with 3 and 5 gives "3/5 added".
                        Text(
                            text = String.format(
                                config.barcodeItemSubtitle.textValue(),
                                barcodeFormattedData.count,
                                barcodeFormattedData.expectedCount
                            ),
                            color = config.barcodeItemSubtitle.color.colorOrPalette(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.caption2
                                .withShadow(config.barcodeItemSubtitle)
                        )
                    }
                }

                if (manualCountChangeEnabled) {
                    Spacer(modifier = Modifier.width(16.dp))
                    // The counter gets the item's `uuid` so the plus, minus and manual-entry
                    // callbacks can identify which item to change.
                    BarcodeListItemCounter(
                        manualCountChangeColor = manualCountChangeColor,
                        manualCountOutlineColor = config.manualCountOutlineColor,
                        count = barcodeFormattedData.count,
                        requestedCount = barcodeFormattedData.expectedCount,
                        uuid = barcodeFormattedData.uuid,
                        onPlusClick = onPlusClick,
                        onMinusClick = onMinusClick,
                        onCountClick = onCountClick,
                    )
                }
            }
        }
    }
}

/**
 * Shows the same partially scanned item (3 of 5) twice, first with the manual counter and then
 * without it. The long title demonstrates single-line truncation.
 */
@Preview
@Composable
private fun FindAndPickBarcodeListCellPreview() {

    val config = FindAndPickScanningMode()

    val data = BarcodeFormattedData(
        uuid = "uuid",
        title = "title long title should be truncated title long title should be truncated lol 1",
        subtitle = "%d/%d added",
        expectedCount = 5,
        count = 3,
        barcodeImage = "https://media.example/wp-content/uploads/2023/08/home-section-products-document-img-updated.png",
    )

    Column {
        FindAndPickBarcodeListCell(
            config = config.sheetContent,
            manualCountChangeEnabled = true,
            manualCountChangeColor = config.sheetContent.manualCountChangeColor,
            scanningNotScannedColor = config.scanningNotScannedColor,
            scanningPartialColor = config.scanningPartiallyColor,
            scanningCompleteColor = config.scanningCompletedColor,
            barcodeFormattedData = data,
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )

        FindAndPickBarcodeListCell(
            config = config.sheetContent,
            manualCountChangeEnabled = false,
            manualCountChangeColor = config.sheetContent.manualCountChangeColor,
            scanningNotScannedColor = config.scanningNotScannedColor,
            scanningPartialColor = config.scanningPartiallyColor,
            scanningCompleteColor = config.scanningCompletedColor,
            barcodeFormattedData = data,
            onPlusClick = { },
            onMinusClick = { },
            onCountClick = { },
        )
    }
}

/**
 * Previews the full sheet with a fixed header of 7 out of 16 and three items. The items cover the
 * partial (3/5), not-scanned (0/5) and complete (5/5) stripe colours.
 */
@Preview
@Composable
private fun BottomSheetPreview() {

    val modifier: Modifier = Modifier
        .fillMaxSize()
        .background(Color.White)

    val mode = FindAndPickScanningMode()
    // The button and title texts are set on the default mode before composing, because the
    // defaults may not contain a usable "%d/%d" pattern for the header.
    mode.sheetContent.clearAllButton.text = "Reset"
    mode.sheetContent.submitButton.text = "Submit"
    mode.sheetContent.title.text = "%d/%d scanned"

    // `remember` keeps the same state object across preview recompositions, so the list is not
    // rebuilt each time.
    val items = remember {
        mutableStateOf(
            listOf(
                BarcodeFormattedData("1", "title1", "%d/%d added", count = 3, expectedCount = 5),
                BarcodeFormattedData("2", "title2", "%d/%d added", count = 0, expectedCount = 5),
                BarcodeFormattedData("3", "title3", "%d/%d added", count = 5, expectedCount = 5),
            )
        )
    }

    val submitButtonEnabled = remember { mutableStateOf(true) }
    val count = remember { mutableStateOf(7) }
    val requiredCount = remember { mutableStateOf(16) }

    FindAndPickBottomSheet(
        modifier = modifier,
        config = mode,
        items = items,
        submitButtonEnabled = submitButtonEnabled,
        count = count,
        requestedCount = requiredCount,
        onResetClick = { },
        onSubmitClick = { },
        onItemReset = { },
        onCounterPlus = { },
        onCounterMinus = { },
        onCounterManual = { },
        onStartScanning = { }
    )
}
