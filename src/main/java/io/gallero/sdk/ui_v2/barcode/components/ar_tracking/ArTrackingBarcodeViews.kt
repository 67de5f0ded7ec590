/*
 * Draws the Compose overlays shown over tracked barcodes. These are a rounded card with an
 * optional image, title, subtitle and chevron; a shimmer placeholder with the same layout; and
 * circular badges centred on a barcode's outline path. The card and placeholder read every colour,
 * stroke, corner radius and visibility flag from a BarcodeItemConfiguration, choosing the selected
 * or deselected style from isSelected. The badges measure themselves, then shift their placement
 * so their centre lands on the centre of the given Path's bounds. The private preview functions at
 * the end render these views with default scanning-mode configurations.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemInfoPosition
import io.gallero.sdk.ui_v2.barcode.configuration.FindAndPickScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow

/**
 * The card is capped at 232dp wide, and the text column gets what remains after padding on both
 * sides, the image, the chevron and the spacer. With the big image that is 232 - 16 - 42 - 24 - 8
 * = 142dp; with the small image it is 160dp.
 */
private val imageSizeBig: Dp = 42.dp
private val imageSizeSmall: Dp = 24.dp
private val chevronSize: Dp = 24.dp
private val itemPadding: Dp = 8.dp
private val spacer: Dp = 8.dp

/**
 * Renders one barcode's card from formatted data; isSelected switches every style lookup between
 * the config's selected and deselected variants.
 */
@Composable
fun ArTrackingBarcodeView(
    modifier: Modifier = Modifier,
    config: BarcodeItemConfiguration,
    barcodeFormattedData: BarcodeFormattedData,
    isSelected: Boolean
) {
    val subtitle = if (isSelected) config.subtitleSelected else config.subtitleDeselected
    val title = if (isSelected) config.titleSelected else config.titleDeselected

    // The small image is used when exactly one text line is shown, so it matches a single line's
    // height; both lines or no text keep the big one. Title only gives true xor false, so 24dp;
    // both visible gives 42dp; neither visible also gives 42dp.
    val imageSize = remember(title.visible, subtitle.visible) {
        if (title.visible xor subtitle.visible) {
            imageSizeSmall
        } else {
            imageSizeBig
        }
    }

    val itemBgColor = if (isSelected) {
        config.backgroundSelected.fillColor.colorOrPalette()
    } else {
        config.backgroundDeselected.fillColor.colorOrPalette()
    }
    val itemStrokeColor = if (isSelected) {
        config.backgroundSelected.strokeColor.colorOrPalette()
    } else {
        config.backgroundDeselected.strokeColor.colorOrPalette()
    }
    val itemStrokeWidth = if (isSelected) {
        config.backgroundSelected.strokeWidth.dp
    } else {
        config.backgroundDeselected.strokeWidth.dp
    }
    val cornerRadius = if (isSelected) {
        config.backgroundSelected.cornerRadius
    } else {
        config.backgroundDeselected.cornerRadius
    }
    val itemCornerRadiusShape = RoundedCornerShape(cornerRadius.dp)
    // Content is inset 2dp less rounded than the outer card so it follows the curve inside the
    // border. A radius of 10.0 gives 8dp; a radius of 1.0 would give -1, which is clamped to 0dp.
    val innerCornerRadiusShape = remember(cornerRadius) {
        RoundedCornerShape(
            (cornerRadius - 2).coerceAtLeast(0.0).dp
        )
    }
    // A shadow is added only when the fill is fully opaque, so a card with any transparency, even
    // alpha 0.99, gets no shadow beneath it.
    val shadowModifier = if (itemBgColor.alpha == 1f) {
        Modifier.shadow(8.dp, itemCornerRadiusShape, clip = false)
    } else {
        Modifier
    }

    // Modifier order matters here. The shadow sits outermost, then the width cap, then background
    // and border sharing the same shape. The clip then cuts children to the rounded corners, and
    // the padding is applied inside the border.
    Row(
        modifier = modifier
            .then(shadowModifier)
            .sizeIn(maxWidth = 232.dp)
            .wrapContentWidth()
            .background(itemBgColor, itemCornerRadiusShape)
            .border(itemStrokeWidth, itemStrokeColor, itemCornerRadiusShape)
            .clip(itemCornerRadiusShape)
            .padding(itemPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (config.imageVisible) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                if (config.imageVisible) {
                    val b64 = barcodeFormattedData.barcodeImage
                    val bitmap = barcodeFormattedData.barcodeImageBitmap
                    // Three image sources are tried in order. A non-empty string other than the
                    // marker "BARCODE_IMAGE" is handed to Coil as request data, with a surface-low
                    // colour as placeholder. The marker plus a non-null bitmap draws that bitmap
                    // directly. Anything else draws an empty surface-low box of the same size, so
                    // the layout does not shift.
                    if (!b64.isNullOrEmpty() && b64 != "BARCODE_IMAGE") {
                        val context = LocalContext.current
                        AsyncImage(
                            model = ImageRequest.Builder(context)
                                .data(b64)
                                .placeholder(ColorDrawable(paletteColor { sbColorSurfaceLow }.toArgb()))
                                .build(),
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(innerCornerRadiusShape),
                            contentScale = ContentScale.Fit
                        )
                    } else if (b64 == "BARCODE_IMAGE" && bitmap != null) {
                        val imageBitmap = bitmap.asImageBitmap()
                        Image(
                            bitmap = imageBitmap,
                            contentDescription = null,
                            modifier = Modifier
                                .size(imageSize)
                                .clip(innerCornerRadiusShape),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Box(
                            modifier = Modifier
                                .size(imageSize)
                                .clip(innerCornerRadiusShape)
                                .background(
                                    paletteColor { sbColorSurfaceLow },
                                    innerCornerRadiusShape
                                )
                        )
                    }
                    // The 8dp gap after the image is added only when some text follows it; an
                    // image-only card ends at the image.
                    if (subtitle.visible or title.visible) {
                        Spacer(Modifier.width(8.dp))
                    }
                }
            }
        }
        // The width cap uses the current imageSize even when the image is hidden, so hiding it
        // does not widen the text column.
        Column(
            modifier = Modifier.sizeIn(
                maxWidth = 232.dp - itemPadding * 2 - imageSize - chevronSize - spacer
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each text line is limited to one line and ellipsised, so long titles cannot grow the
            // card past the column cap.
            if (title.visible) {
                Text(
                    modifier = Modifier,
                    text = barcodeFormattedData.title,
                    color = title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.subtitle2.withShadow(title)
                )
            }
            if (subtitle.visible) {
                if (title.visible) {
                    Spacer(Modifier.height(4.dp))
                }
                Text(
                    text = barcodeFormattedData.subtitle,
                    color = subtitle.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = LocalGalleroTheme.current.typography.body2.withShadow(subtitle)
                )
            }
        }
        // The chevron appears whenever any text is shown and is tinted with the title colour, even
        // when only the subtitle is visible.
        if (title.visible || subtitle.visible) {
            Icon(
                imageVector = Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(chevronSize),
                tint = title.color.colorOrPalette()
            )
        }
    }
}

@Composable
fun ArTrackingBarcodeViewPlaceholder(
    modifier: Modifier = Modifier,
    config: BarcodeItemConfiguration,
    isSelected: Boolean
) {
    val subtitle = if (isSelected) config.subtitleSelected else config.subtitleDeselected
    val title = if (isSelected) config.titleSelected else config.titleDeselected
    val imageSize = remember(title.visible, subtitle.visible) {
        if (title.visible xor subtitle.visible) {
            imageSizeSmall
        } else {
            imageSizeBig
        }
    }
    // This value is remembered without keys, so it is fixed at first composition. It always reads
    // subtitleSelected, whatever isSelected is: 22dp when that subtitle is visible, 24dp
    // otherwise.
    val titleHeight = remember {
        if (config.subtitleSelected.visible) {
            22.dp
        } else {
            24.dp
        }
    }

    val itemBgColor = if (isSelected) {
        config.backgroundSelected.fillColor.colorOrPalette()
    } else {
        config.backgroundDeselected.fillColor.colorOrPalette()
    }
    // The shape is rebuilt only when isSelected changes; a corner radius changed in the config
    // while isSelected stays the same keeps the earlier shape.
    val itemCornerRadiusShape = remember(isSelected) {
        val cornerRadius = if (isSelected) {
            config.backgroundSelected.cornerRadius
        } else {
            config.backgroundDeselected.cornerRadius
        }
        RoundedCornerShape(cornerRadius.dp)
    }
    val itemStrokeColor = if (isSelected) {
        config.backgroundSelected.strokeColor.colorOrPalette()
    } else {
        config.backgroundDeselected.strokeColor.colorOrPalette()
    }
    val itemStrokeWidth = if (isSelected) {
        config.backgroundSelected.strokeWidth.dp
    } else {
        config.backgroundDeselected.strokeWidth.dp
    }
    val radiusInt = if (isSelected) {
        config.backgroundSelected.cornerRadius
    } else {
        config.backgroundDeselected.cornerRadius
    }
    // This uses the same 2dp inset rule as the card, clamped at zero, and is used as the corner
    // radius of every shimmer block.
    val innerCornerRadius = (radiusInt - 2).coerceAtLeast(0.0).dp

    val outlineColor = paletteColor { sbColorOutline }
    // ShimmerAnimation is given the outline colour and passes a brush to this content; every
    // placeholder block below is filled with that same brush.
    ShimmerAnimation(outlineColor) { brush ->
        val shadowModifier = if (itemBgColor.alpha == 1f) {
            Modifier.shadow(8.dp, itemCornerRadiusShape, clip = false)
        } else {
            Modifier
        }
        Row(
            modifier = modifier
                .then(shadowModifier)
                .background(itemBgColor, itemCornerRadiusShape)
                .border(itemStrokeWidth, itemStrokeColor, itemCornerRadiusShape)
                .clip(itemCornerRadiusShape)
                .padding(itemPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (config.imageVisible) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The image block takes the same small-or-big size as the real image, so
                    // placeholder and card line up when one replaces the other.
                    PlaceholderObject(
                        modifier = Modifier.size(imageSize),
                        brush = brush,
                        cornerRadius = innerCornerRadius
                    )
                    if (subtitle.visible or title.visible) {
                        Spacer(Modifier.width(8.dp))
                    }
                }
            }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title block is a fixed 160dp wide and the subtitle block 60dp by 16dp,
                // regardless of the text that will later appear.
                if (title.visible) {
                    PlaceholderObject(
                        modifier = Modifier.height(titleHeight).width(160.dp),
                        brush = brush,
                        cornerRadius = innerCornerRadius
                    )
                }
                if (subtitle.visible) {
                    if (title.visible) {
                        Spacer(Modifier.height(4.dp))
                    }
                    PlaceholderObject(
                        modifier = Modifier.height(16.dp).width(60.dp),
                        brush = brush,
                        cornerRadius = innerCornerRadius
                    )
                }
            }
            if (title.visible || subtitle.visible) {
                Icon(
                    imageVector = Icons.Default.KeyboardArrowRight,
                    contentDescription = null,
                    modifier = Modifier.size(chevronSize),
                    tint = title.color.colorOrPalette()
                )
            }
        }
    }
}

/**
 * Draws a blank block whose size comes entirely from the caller's modifier. It is clipped and
 * filled with the given brush in the same rounded shape, with a 4dp radius by default.
 */
@Composable
private fun PlaceholderObject(
    modifier: Modifier = Modifier,
    brush: Brush,
    cornerRadius: Dp = 4.dp
) {
    val cornerShape = RoundedCornerShape(cornerRadius)
    Box(
        modifier = modifier
            .clip(cornerShape)
            .background(brush, cornerShape)
    )
}

/**
 * Preview of the selected style with title, subtitle and a URL string, which takes the Coil image
 * branch.
 */
@Composable
@Preview
private fun ArTrackingBarcodeViewPreviewFullSelected() {
    ArTrackingBarcodeView(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        barcodeFormattedData = BarcodeFormattedData(
            "uid",
            "Title",
            "Subtitle",
            "https://images.example/uploads/app-mockup.jpg"
        ),
        isSelected = true
    )
}

@Composable
@Preview
private fun ArTrackingBarcodeViewPreviewFull() {
    ArTrackingBarcodeView(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        barcodeFormattedData = BarcodeFormattedData(
            "uid",
            "Title",
            "Subtitle",
            "https://images.example/uploads/app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * Turns the image off so the row starts with the text column.
 */
@Composable
@Preview
private fun ArTrackingBarcodeViewPreviewNoImage() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = false
    ArTrackingBarcodeView(
        config = config,
        barcodeFormattedData = BarcodeFormattedData(
            "uid",
            "Title",
            "Subtitle",
            "https://images.example/uploads/app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * With isSelected false, the view reads subtitleDeselected, so the deselected subtitle's
 * visibility decides what is shown here.
 */
@Composable
@Preview
private fun ArTrackingBarcodeViewPreviewNoSubtitle() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.subtitleSelected.visible = false
    ArTrackingBarcodeView(
        config = config,
        barcodeFormattedData = BarcodeFormattedData(
            "uid",
            "Title",
            "Subtitle",
            "https://images.example/uploads/app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * Image-only preview: with all text hidden, xor is false, so the image is 42dp, and no spacer or
 * chevron is drawn. A deselected radius of 0.0 also gives an inner radius of 0dp.
 */
@Composable
@Preview
private fun ArTrackingBarcodeViewPreviewImageNoText() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = true
    config.backgroundDeselected.cornerRadius = 0.0
    config.titleDeselected.visible = false
    config.subtitleDeselected.visible = false
    config.titleSelected.visible = false
    config.subtitleSelected.visible = false
    ArTrackingBarcodeView(
        config = config,
        barcodeFormattedData = BarcodeFormattedData(
            "uid",
            "Title",
            "Subtitle",
            "https://images.example/uploads/app-mockup.jpg"
        ),
        isSelected = false
    )
}

/**
 * Placeholder previews for the selected and deselected styles with default configuration.
 */
@Composable
@Preview
private fun ArTrackingBarcodeViewPlaceholderPreviewFullSelected() {
    ArTrackingBarcodeViewPlaceholder(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        isSelected = true
    )
}

@Composable
@Preview
private fun ArTrackingBarcodeViewPlaceholderPreviewFull() {
    ArTrackingBarcodeViewPlaceholder(
        config = SingleScanningMode().arOverlay.barcodeItemConfiguration,
        isSelected = false
    )
}

@Composable
@Preview
private fun ArTrackingBarcodeViewPlaceholderPreviewNoImage() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = false
    ArTrackingBarcodeViewPlaceholder(
        config = config,
        isSelected = false
    )
}

/**
 * Circular 40dp badge showing how many times a barcode was seen; a tap reports the given
 * BarcodeItem. The background and stroke come from badge, while the text colour comes from
 * counterBadge.
 */
@Composable
fun ArOverlayCounterBadge(
    badge: BadgeStyle,
    path: Path,
    overlayPosition: BarcodeItemInfoPosition,
    onBarcodeItemClicked: (BarcodeItem) -> Unit,
    barcodeItem: BarcodeItem,
    data: BarcodeFormattedData,
    counterBadge: BadgeStyle
) {
    // The border is drawn only when the stroke has positive width and a non-transparent colour;
    // otherwise the Surface gets null and no border.
    val strokeBorder = if (badge.background.strokeWidth > 0.0 && !badge.background.strokeColor.isTransparent()) {
        BorderStroke(
            width = badge.background.strokeWidth.dp,
            color = badge.background.strokeColor.colorOrPalette()
        )
    } else null
    // The badge is measured normally but placed at an offset from its own layout origin. Its
    // horizontal centre sits on the centre of the path bounds. For STACKED, its bottom edge sits
    // 8dp above that centre; otherwise it is centred vertically. For example, with a bounds centre
    // at (300, 500) px and a 100px badge, it is placed at x = 250 and either y = 500 - 100 - 8dp
    // in px, or y = 450.
    var layoutModifier = Modifier
        .size(40.dp)
        .layout { measurable, constraints ->
            val placeable = measurable.measure(constraints)

            val bounds = path.getBounds()
            val w = placeable.width
            val h = placeable.height
            val x = (bounds.center.x - w / 2)
            val y = if (overlayPosition == BarcodeItemInfoPosition.STACKED) {
                (bounds.center.y - h - 8.dp.toPx())
            } else {
                (bounds.center.y - h / 2)
            }

            // The reported size stays w by h, so parents reserve only the badge's own size; the
            // offset moves only where it is drawn.
            layout(w, h) {
                placeable.placeRelative(x.toInt(), y.toInt())
            }
        }
    Surface(
        modifier = layoutModifier.clickable {
            onBarcodeItemClicked(barcodeItem)
        },
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = strokeBorder
    ) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            // The count is prefixed with x; a count of 3 shows "x3" on a single line.
            Text(
                modifier = Modifier
                    .align(Alignment.Center),
                text = "x${data.count}",
                color = counterBadge.foregroundColor.colorOrPalette(),
                maxLines = 1
            )
        }
    }
}

/**
 * Circular 48dp badge centred on the path bounds on both axes, showing a single icon and calling
 * onClicked on tap. Unlike the counter badge above, a positive stroke width draws a border without
 * checking whether its colour is transparent.
 */
@Composable
fun FindAndPickArOverlayStateBadge(
    badge: BadgeStyle,
    path: Path,
    icon: Painter,
    onClicked: () -> Unit = {}
) {
    val strokeBorder = if (badge.background.strokeWidth > 0.0) {
        BorderStroke(
            width = badge.background.strokeWidth.dp,
            color = badge.background.strokeColor.colorOrPalette()
        )
    } else null
    // One interaction source is shared by the indication and clickable modifiers. Because
    // clickable passes indication null, each press shows only the 36dp ripple in the surface-low
    // colour set up here.
    val interactionSource = remember { MutableInteractionSource() }
    // The palette-referencing colour object is created once and resolved through colorOrPalette
    // each time the ripple is built.
    val rippleColor = remember {
        GalleroColor("?sbColorSurfaceLow")
    }

    Surface(
        modifier = Modifier
            .size(48.dp)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)

                val bounds = path.getBounds()
                val w = placeable.width
                val h = placeable.height
                val x = (bounds.center.x - w / 2)
                val y = (bounds.center.y - h / 2)

                layout(w, h) {
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .indication(
                interactionSource = interactionSource,
                indication = ripple(radius = 36.dp, color = rippleColor.colorOrPalette())
            )
            .clickable(interactionSource = interactionSource, indication = null) {
                onClicked()
            },
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = strokeBorder
    ) {
        Box(
            contentAlignment = Alignment.Center
        ) {
            Icon(painter = icon, contentDescription = "")
        }
    }
}

/**
 * Find-and-pick progress badge showing count over expectedCount, centred on the path bounds the
 * same way as the state badge.
 */
@Composable
fun FindAndPickArOverlayCounterBadge(
    badge: BadgeStyle,
    path: Path,
    count: Int,
    expectedCount: Int,
    onClicked: () -> Unit = {}
) {
    val strokeBorder = if (badge.background.strokeWidth > 0.0) {
        BorderStroke(
            width = badge.background.strokeWidth.dp,
            color = badge.background.strokeColor.colorOrPalette()
        )
    } else null
    // The minimum size grows with the stroke width, so the border does not eat into the text area;
    // a 2.0 stroke gives a 50dp minimum. wrapContentSize lets the circle grow wider when the text
    // needs more room.
    val size = 48.dp + badge.background.strokeWidth.dp
    val interactionSource = remember { MutableInteractionSource() }
    val rippleColor = remember {
        GalleroColor("?sbColorSurfaceLow")
    }
    Surface(
        modifier = Modifier
            .wrapContentSize()
            .sizeIn(minWidth = size, minHeight = size)
            .layout { measurable, constraints ->
                val placeable = measurable.measure(constraints)

                val bounds = path.getBounds()
                val w = placeable.width
                val h = placeable.height
                val x = (bounds.center.x - w / 2)
                val y = (bounds.center.y - h / 2)

                layout(w, h) {
                    placeable.placeRelative(x.toInt(), y.toInt())
                }
            }
            .indication(
                interactionSource = interactionSource,
                indication = ripple(radius = 36.dp, color = rippleColor.colorOrPalette())
            )
            .clickable(interactionSource = interactionSource, indication = null) {
                onClicked()
            },
        shape = CircleShape,
        color = badge.background.fillColor.colorOrPalette(),
        border = strokeBorder
    ) {
        // The 2dp padding keeps the text off the circular edge when the badge grows to fit longer
        // counts.
        Box(
            modifier = Modifier.padding(2.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                modifier = Modifier
                    .align(Alignment.Center),
                text = "$count/$expectedCount",
                color = badge.foregroundColor.colorOrPalette(),
                maxLines = 1,
                style = LocalGalleroTheme.current.typography.subtitle2
            )
        }
    }
}

/**
 * Placeholder with image only: no text blocks, spacer or chevron, and a 42dp image block.
 */
@Composable
@Preview
private fun ArTrackingBarcodeViewPlaceholderImageNoText() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.imageVisible = true
    config.titleDeselected.visible = false
    config.subtitleDeselected.visible = false
    config.titleSelected.visible = false
    config.subtitleSelected.visible = false
    ArTrackingBarcodeViewPlaceholder(
        config = config,
        isSelected = false
    )
}

/**
 * With isSelected false, this flag affects only titleHeight, which becomes 24dp instead of 22dp;
 * the deselected subtitle block still follows subtitleDeselected.
 */
@Composable
@Preview
private fun ArTrackingBarcodeViewPlaceholderPreviewNoSubtitle() {
    val config = SingleScanningMode().arOverlay.barcodeItemConfiguration
    config.subtitleSelected.visible = false
    ArTrackingBarcodeViewPlaceholder(
        config = config,
        isSelected = false
    )
}

/**
 * Shows the rejected and completed state badges and a 5 of 10 counter badge, stacked in a column.
 * All three are given the same path, so each is offset by the same amount from its own slot.
 */
@Composable
@Preview
private fun FindAndPickArOverlayCounterBadgePreview() {
    val config = FindAndPickScanningMode().arOverlay
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val path = Path().apply {
            moveTo(200f, 0f)
            moveTo(200f, 220f)
            moveTo(200f, 0f)
        }
        FindAndPickArOverlayStateBadge(
            config.badge.rejected,
            path,
            painterResource(R.drawable.baseline_close_24)
        )
        FindAndPickArOverlayStateBadge(
            config.badge.completed,
            path,
            painterResource(R.drawable.ic_retry)
        )
        FindAndPickArOverlayCounterBadge(
            config.badge.partiallyScanned,
            path,
            5,
            10
        )
    }
}
