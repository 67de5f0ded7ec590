/*
 * Draws one row of a scanned-barcode list, a shimmering placeholder row of the same size, and the
 * bordered minus/count/plus control that edits a row's count. BarcodeListCell sets its minimum
 * height and image size from manualCountChangeEnabled. It shows an image loaded from a string, a
 * ready bitmap or a blank box, then the title and subtitle, and optionally the counter control and
 * a trailing "x" count. The counter keeps no state: it reports taps only through the uuid
 * callbacks, so the caller must change count and recompose. The previews get a SheetContent by
 * building a default BarcodeScannerScreenConfiguration whose useCase is a MultipleScanningMode.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow

/**
 * Takes colors and visibility flags from config, but the layout follows the
 * manualCountChangeEnabled parameter, not any field in config. showCounter and
 * manualCountChangeEnabled are separate, so both the trailing "x" count and the counter control
 * can appear in the same row. Each callback gets barcodeFormattedData.uuid.
 */
@Composable
fun BarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    showCounter: Boolean,
    manualCountChangeEnabled: Boolean,
    manualCountChangeColor: GalleroColor,
    barcodeFormattedData: BarcodeFormattedData,
    onPlusClick: (uuid: String) -> Unit,
    onMinusClick: (uuid: String) -> Unit,
    onCountClick: (uuid: String) -> Unit
) {
    // This is a minimum height from heightIn, so taller content still grows the row. Each value is
    // the image size plus 16dp padding above and below: 16 + 82 + 16 = 114 and 16 + 42 + 16 = 74.
    val cellHeight = if (manualCountChangeEnabled) {
        114.dp
    } else {
        74.dp
    }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = cellHeight),
        color = config.sheetColor.colorOrPalette()
    ) {
        // Barcode image size
        val imageSize = if (manualCountChangeEnabled) {
            // The image grows from 42dp to 82dp whenever the counter control is shown, and
            // cellHeight is derived from these two sizes.
            82.dp
        } else {
            42.dp
        }

        // The 16dp padding applies on all sides. The text column below uses weight(1f), so it
        // takes whatever width the image slot and the trailing counter leave.
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth()
        ) {
            // When the image is hidden, its trailing 16dp spacer is skipped too, so the text
            // starts right at the row padding.
            if (config.barcodeItemImageVisible) {
                // Barcode image
                val barcodeImage = barcodeFormattedData.barcodeImage
                // All three branches below share this modifier, so the slot keeps the same size
                // and rounded corners whether it shows a loaded image, a bitmap or an empty box.
                val barcodeImageModifier = Modifier
                    .size(imageSize)
                    .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                // ImageRequest.Builder needs a Context, and a composition local can only be read
                // inside composable code like this.
                val context = LocalContext.current

                // The branches are tested in order. Any non-empty string other than the marker
                // "BARCODE_IMAGE" is handed to Coil. The marker plus a non-null bitmap draws that
                // bitmap. Null, an empty string, or the marker without a bitmap falls through to
                // the blank box. The previews pass " ", which has length 1, so it takes the first
                // branch.
                when {
                    !barcodeImage.isNullOrEmpty() && barcodeImage != "BARCODE_IMAGE" -> {
                        // Remembering the selector lambda means paletteColor gets the same Palette
                        // -> Color instance on every recomposition instead of a new one.
                        val outlineColor = remember {
                            { palette: Palette -> palette.sbColorOutline }
                        }
                        // The request is rebuilt on every recomposition. While Coil loads the
                        // data, the placeholder draws the outline palette color as a flat
                        // ColorDrawable.
                        val request = ImageRequest.Builder(context)
                            .data(barcodeImage)
                            .placeholder(
                                ColorDrawable(paletteColor(outlineColor).toArgb())
                            )
                            .build()
                        // A null contentDescription leaves the image out of accessibility text.
                        // ContentScale.Fit keeps the whole image and its aspect ratio inside the
                        // square slot.
                        AsyncImage(
                            model = request,
                            contentDescription = null,
                            modifier = barcodeImageModifier,
                            contentScale = ContentScale.Fit
                        )
                    }
                    // The bitmap is only read when the image string is exactly the marker. It is
                    // wrapped with asImageBitmap on each recomposition of this branch.
                    barcodeImage == "BARCODE_IMAGE" && barcodeFormattedData.barcodeImageBitmap != null -> {
                        val bitmap = barcodeFormattedData.barcodeImageBitmap.asImageBitmap()
                        Image(
                            bitmap = bitmap,
                            contentDescription = null,
                            modifier = barcodeImageModifier,
                            contentScale = ContentScale.Fit
                        )
                    }
                    else -> {
                        // Used when there is no usable image: the slot is filled with the
                        // surface-low palette color, so the text column does not shift.
                        val surfaceLowColor = remember {
                            { palette: Palette -> palette.sbColorSurfaceLow }
                        }
                        Box(
                            modifier = barcodeImageModifier
                                .background(
                                    paletteColor(surfaceLowColor),
                                    RoundedCornerShape(Constants.Ui.defaultCornerRadius)
                                )
                        )
                    }
                }
                // This spacer sits inside the image branch, so it only appears alongside an image
                // slot.
                Spacer(modifier = Modifier.width(16.dp))
            }

            // Title & subtitle
            Column(
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
            ) {
                // The title is limited to one line with an ellipsis. Its 4dp gap is added only
                // when the title is shown, so a lone subtitle starts at the top with no gap.
                if (config.barcodeItemTitle.visible) {
                    Text(
                        text = barcodeFormattedData.title,
                        color = config.barcodeItemTitle.color.colorOrPalette(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = LocalGalleroTheme.current.typography.body1.withShadow(
                            config.barcodeItemTitle
                        )
                    )
                    Spacer(Modifier.height(4.dp))
                }

                // The subtitle uses caption2 and its own color and shadow settings, also limited
                // to one ellipsised line.
                if (config.barcodeItemSubtitle.visible) {
                    Text(
                        text = barcodeFormattedData.subtitle,
                        color = config.barcodeItemSubtitle.color.colorOrPalette(),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = LocalGalleroTheme.current.typography.caption2.withShadow(
                            config.barcodeItemSubtitle
                        )
                    )
                }

                // The counter goes 6dp below the text. No requestedCount is passed, so it keeps
                // the Int.MAX_VALUE default: minus is disabled at count 1, and plus stays enabled
                // for any realistic count.
                if (manualCountChangeEnabled) {
                    Spacer(Modifier.height(6.dp))
                    BarcodeListItemCounter(
                        manualCountChangeColor = manualCountChangeColor,
                        manualCountOutlineColor = config.manualCountOutlineColor,
                        count = barcodeFormattedData.count,
                        uuid = barcodeFormattedData.uuid,
                        onPlusClick = onPlusClick,
                        onMinusClick = onMinusClick,
                        onCountClick = onCountClick
                    )
                }
            }

            // Counter
            if (showCounter) {
                // The box is as tall as the image slot and aligns its text to BottomCenter, which
                // puts the "x" count level with the bottom edge of the image.
                Box(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 6.dp)
                        .height(imageSize),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // For a count of 3 this shows "x3". It reuses the title's color and shadow
                    // settings, with subtitle2 type.
                    Text(
                        text = "x${barcodeFormattedData.count}",
                        color = config.barcodeItemTitle.color.colorOrPalette(),
                        maxLines = 1,
                        style = LocalGalleroTheme.current.typography.subtitle2.withShadow(
                            config.barcodeItemTitle
                        )
                    )
                }
            }
        }
    }
}

/**
 * Holds no count of its own; count and requestedCount come in, and each tap is reported with uuid.
 * requestedCount defaults to Int.MAX_VALUE, which is read as "no target". With that default, minus
 * stops at 1. With an explicit target, minus stops at 0 and plus stops at the target.
 */
@Composable
fun BarcodeListItemCounter(
    modifier: Modifier = Modifier,
    manualCountChangeColor: GalleroColor,
    manualCountOutlineColor: GalleroColor,
    count: Int,
    requestedCount: Int = Int.MAX_VALUE,
    uuid: String,
    onPlusClick: (uuid: String) -> Unit,
    onMinusClick: (uuid: String) -> Unit,
    onCountClick: (uuid: String) -> Unit
) {
    // IntrinsicSize.Min gives the row a fixed height equal to its tallest child, the 40dp buttons.
    // The fillMaxHeight dividers and count box then stretch to that height instead of having no
    // bound.
    Row(
        modifier = modifier
            .height(IntrinsicSize.Min)
            .border(
                1.dp,
                manualCountOutlineColor.colorOrPalette(),
                RoundedCornerShape(Constants.Ui.defaultCornerRadius)
            )
    ) {

        // Minus
        val color = manualCountChangeColor.colorOrPalette()
        // With no target, count 2 enables minus and count 1 disables it. With a target of 5, count
        // 1 still enables minus and only count 0 disables it, so a requested item can be brought
        // down to zero.
        val minusEnabled = if (requestedCount == Int.MAX_VALUE) count > 1 else count > 0
         // Besides disabling clicks, the button is drawn at 0.3 alpha when minus is unavailable.
         // The same enabled/alpha pairing is used for plus below.
         IconButton(
            onClick = { onMinusClick(uuid) },
            enabled = minusEnabled,
            modifier = Modifier
                .size(40.dp)
                .alpha(
                   if (minusEnabled) 1f else 0.3f
                )
                .semantics {
                    // testTagsAsResourceId makes these tags visible as resource ids, so tools
                    // outside Compose, such as UI Automator, can find the buttons. The count box
                    // and plus button use the same pattern.
                    testTag = "MANUAL_COUNT_MINUS_BUTTON"
                    testTagsAsResourceId = true
                }
        ) {
            // The minus glyph comes from a drawable resource, while plus uses the material Add
            // icon. Both are tinted with manualCountChangeColor.
            Icon(
                painter = painterResource(R.drawable.baseline_remove_24),
                contentDescription = null,
                tint = color
            )
        }

        // This is a 1dp vertical separator. Its fillMaxHeight only works because the row's height
        // is fixed by IntrinsicSize.Min.
        Divider(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight(),
            color = manualCountOutlineColor.colorOrPalette()
        )

        // Count
        Box(
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .semantics {
                    // The count area has its own tag, so tests can tap the number separately from
                    // the buttons.
                    testTag = "MANUAL_COUNT_EDIT_BUTTON"
                    testTagsAsResourceId = true
                }
                .fillMaxHeight()
                .defaultMinSize(minWidth = 40.dp, minHeight = 40.dp)
                .clickable(enabled = true) {
                    // Tapping the number is always enabled and only reports the uuid; any count
                    // editing has to happen in the caller.
                    onCountClick(uuid)
                },
            contentAlignment = Alignment.Center
        ) {
            // The number is centered in a box at least 40dp wide, so one- and two-digit counts
            // keep the same control width.
            Text(
                text = count.toString(),
                color = color,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = LocalGalleroTheme.current.typography.subtitle1,
            )
        }

        // The second separator, between the count and plus, uses the same outline color as the
        // border.
        Divider(
            modifier = Modifier
                .width(1.dp)
                .fillMaxHeight(),
            color = manualCountOutlineColor.colorOrPalette()
        )


        // Plus
        IconButton(
            onClick = { onPlusClick(uuid) },
            enabled = count < requestedCount,
            modifier = Modifier
                .size(40.dp)
                .alpha(
                   if (count < requestedCount) 1f else 0.3f
                )
                .semantics {
                    // Plus is enabled and fully opaque only while count < requestedCount. With a
                    // target of 5, count 4 allows plus and count 5 blocks it. With the
                    // Int.MAX_VALUE default, it is blocked only at Int.MAX_VALUE.
                    testTag = "MANUAL_COUNT_PLUS_BUTTON"
                    testTagsAsResourceId = true
                }
        ) {
            Icon(Icons.Default.Add, contentDescription = null, tint = color)
        }
    }
}

/**
 * Uses the same minimum height, padding and image size as BarcodeListCell for the same flag, so
 * swapping a placeholder for a real row does not change the row's height. Title, subtitle and
 * image bars follow the same visibility flags in config. There is no trailing "x" count slot.
 */
@Composable
fun PlaceholderBarcodeListCell(
    modifier: Modifier = Modifier,
    config: SheetContent,
    manualCountChangeEnabled: Boolean
) {
    // The same 114dp/74dp minimums as the real cell, each being 16dp padding on both sides around
    // the image size.
    val cellHeight = if (manualCountChangeEnabled) {
        114.dp
    } else {
        74.dp
    }
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = cellHeight),
        color = config.sheetColor.colorOrPalette()
    ) {
        // Barcode image size
        val imageSize = if (manualCountChangeEnabled) {
            82.dp
        } else {
            42.dp
        }
        // Unlike the real cell, this row centers its children vertically, so the image shimmer and
        // the bar column line up.
        Row(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {

            // ShimmerAnimation supplies a brush based on the outline palette color, and the
            // image-sized spacer is painted with it.
            if (config.barcodeItemImageVisible) {
                val outlineColor = remember {
                    { palette: Palette -> palette.sbColorOutline }
                }
                // Image placeholder
                ShimmerAnimation(
                    color = paletteColor(outlineColor)
                ) { brush: Brush ->
                    Spacer(
                        modifier = Modifier
                            .size(imageSize)
                            .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                            .background(brush)
                    )
                }
                Spacer(Modifier.width(16.dp))
            }
            // Without the counter bar, the text bars stop 40dp short of the right edge. With it,
            // they run the full width.
            val endPadding = if (manualCountChangeEnabled) 0.dp else 40.dp
            // This is a separate remembered selector for the bars' shimmer; it does the same job
            // as the one in the image branch.
            val outlineColor = remember {
                { palette: Palette -> palette.sbColorOutline }
            }
            // Line placeholders
            ShimmerAnimation(
                color = paletteColor(outlineColor)
            ) { brush: Brush ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(end = endPadding)
                        .height(imageSize),
                    verticalArrangement = Arrangement.Center
                ) {
                    // The bars are centered in a column as tall as the image. With the counter, 14
                    // + 4 + 12 + 6 + 40 = 76dp fits inside 82dp. Without it, 14 + 4 + 12 = 30dp
                    // fits inside 42dp.
                    if (config.barcodeItemTitle.visible) {
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(14.dp)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(brush)
                        )
                        Spacer(Modifier.height(4.dp))
                    }
                    // The subtitle bar is half the column width and 12dp tall, standing in for the
                    // shorter subtitle text.
                    if (config.barcodeItemSubtitle.visible) {
                        Spacer(
                            modifier = Modifier
                                .fillMaxWidth(0.5f)
                                .height(12.dp)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(brush)
                        )
                    }
                    // A 120x40dp bar stands in for the counter control, with the same 6dp gap the
                    // real cell uses above its counter.
                    if (manualCountChangeEnabled) {
                        Spacer(Modifier.height(6.dp))
                        Spacer(
                            modifier = Modifier
                                .width(120.dp)
                                .height(40.dp)
                                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                                .background(brush)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Sets manualCountChangeEnabled in the config and also passes true directly. The cell lays out
 * from the parameter, so the direct value is the one that decides the layout.
 */
@Preview(showBackground = true)
@Composable
private fun barcodeListCellManualPreview() {
    val config = remember {
        BarcodeScannerScreenConfiguration().apply {
            val multipleScanningMode = MultipleScanningMode()
            multipleScanningMode.sheetContent.manualCountChangeEnabled = true
            useCase = multipleScanningMode
        }
    }
    // The cast holds because useCase was just assigned a MultipleScanningMode inside remember.
    val sheetContent =  (config.useCase as MultipleScanningMode).sheetContent

    BarcodeListCell(
        config = sheetContent,
        showCounter = true,
        manualCountChangeEnabled = true,
        manualCountChangeColor = GalleroColor(Color.Red),
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "",
            title = "http://www.dpp.cz v=11&q=tBNQnv=dfsd5436fc...",
            subtitle = "QRCode",
            barcodeImage = " ",
            count = 1
        ),
        onPlusClick = {},
        onMinusClick = {},
        onCountClick = {}
    )
}

/**
 * count is 99, but showCounter and manualCountChangeEnabled are both false, so no count appears.
 * This shows the compact 74dp row.
 */
@Preview(showBackground = true)
@Composable
private fun barcodeListCellNotManualPreview() {
    val config = remember {
        BarcodeScannerScreenConfiguration().apply {
            val multipleScanningMode = MultipleScanningMode()
            multipleScanningMode.sheetContent.manualCountChangeEnabled = false
            useCase = multipleScanningMode
        }
    }
    val sheetContent =  (config.useCase as MultipleScanningMode).sheetContent

    BarcodeListCell(
        config = sheetContent,
        showCounter = false,
        manualCountChangeEnabled = false,
        manualCountChangeColor = GalleroColor(Color.Red),
        barcodeFormattedData = BarcodeFormattedData(
            uuid = "",
            title = "http://www.dpp.cz v=11&q=tBNQnv=dfsd5436fc...",
            subtitle = "QRCode",
            barcodeImage = " ",
            count = 99
        ),
        onPlusClick = {},
        onMinusClick = {},
        onCountClick = {}
    )
}

/**
 * The config has manual count off and the title hidden, while the call passes
 * manualCountChangeEnabled = true. The result is the tall placeholder with image, subtitle and
 * counter bars but no title bar.
 */
@Preview(showBackground = true)
@Composable
private fun barcodePlaceholderListCellManualPreview() {
    val config = remember {
        BarcodeScannerScreenConfiguration().apply {
            val multipleScanningMode = MultipleScanningMode()
            multipleScanningMode.sheetContent.manualCountChangeEnabled = false
            multipleScanningMode.sheetContent.barcodeItemTitle.visible = false

            useCase = multipleScanningMode
        }
    }

    PlaceholderBarcodeListCell(
        config = (config.useCase as MultipleScanningMode).sheetContent,
        manualCountChangeEnabled = true
    )
}

/**
 * This is the compact placeholder: a 42dp image shimmer, title and subtitle bars, and 40dp end
 * padding on the bars.
 */
@Preview(showBackground = true)
@Composable
private fun barcodePlaceholderListCellNotManualPreview() {
    val config = remember {
        BarcodeScannerScreenConfiguration().apply {
            val multipleScanningMode = MultipleScanningMode()
            multipleScanningMode.sheetContent.manualCountChangeEnabled = false
            useCase = multipleScanningMode
        }
    }
    PlaceholderBarcodeListCell(
        config = (config.useCase as MultipleScanningMode).sheetContent,
        manualCountChangeEnabled = false
    )
}

/**
 * With requestedCount 5: count 3 enables both buttons, count 1 enables both, count 0 disables
 * minus, and count 5 disables plus.
 */
@Preview(showBackground = true)
@Composable
private fun barcodeListCellCounterPreview() {
    // The outline color is given as a hex string, while the change color is a Compose Color;
    // GalleroColor is built from both forms here.
    val separatorColor: String =  "#DDDDDD"
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor(separatorColor),
            count = 3,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor(separatorColor),
            count = 1,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor(separatorColor),
            count = 0,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor(separatorColor),
            count = 5,
            requestedCount = 5,
            uuid = "uuid-1234",
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
    }
}

/**
 * With no requestedCount, Int.MAX_VALUE applies: count 3 enables both buttons, count 1 disables
 * minus, and count 5 keeps plus enabled.
 */
@Preview(showBackground = true)
@Composable
private fun barcodeListCellCounterUnrequestedPreview() {
    val separatorColor: String =  "#DDDDDD"
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor(separatorColor),
            count = 3,
            uuid = "uuid-1234",
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
        Spacer(modifier = Modifier.height(16.dp))
        // MIN
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor(separatorColor),
            count = 1,
            uuid = "uuid-1234",
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
        Spacer(modifier = Modifier.height(16.dp))
        BarcodeListItemCounter(
            modifier = Modifier.wrapContentSize(),
            manualCountChangeColor = GalleroColor(Color.Red),
            manualCountOutlineColor = GalleroColor(separatorColor),
            count = 5,
            uuid = "uuid-1234",
            onPlusClick = {},
            onMinusClick = {},
            onCountClick = {}
        )
    }
}
