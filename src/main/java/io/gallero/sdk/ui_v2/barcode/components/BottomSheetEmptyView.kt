/*
 * Draws the empty state of a barcode bottom sheet: an optional round icon, a title and a subtitle,
 * stacked and centred in one column, and then a start-scanning button. Each optional element and
 * the spacer after it appear only when its `visible` flag in the `SheetContent` config is set.
 * Colours, text and text styles come from that config and from the current Gallero theme. Two
 * private previews draw the view from a default `MultipleScanningMode` sheet config, and one of
 * them hides the icon before drawing.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.barcode.configuration.SheetContent
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

@Composable
fun BottomSheetEmptyView(
    modifier: Modifier = Modifier,
    config: SheetContent,
    startScanningClick: () -> Unit = {},
) {
    // The caller's modifier comes first in the chain. So a background passed in, as the previews
    // do, is painted under the whole area, including the 40dp padding.
    Column(
        modifier = modifier
            .fillMaxSize()
            .sizeIn(maxWidth = 280.dp)
            .padding(40.dp)
            .safeContentArea(false),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon and its 24dp spacer are skipped together. When the icon is hidden, the title
        // becomes the first element and no empty gap is left above it.
        if (config.placeholderIcon.visible) {
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(config.placeholderIconBackground.colorOrPalette(), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_multiple_barcodes_empty),
                    contentDescription = null,
                    tint = config.placeholderIcon.color.colorOrPalette()
                )
            }

            Spacer(Modifier.height(24.dp))
        }

        if (config.placeholderTitle.visible) {
            val placeHolderTitle = config.placeholderTitle.textValue()
            val placeHolderTitleStyle = LocalGalleroTheme.current.typography.h2
                .withShadow(config.placeholderTitle)

            // The title is held to one line and cut with an ellipsis, so a long title never pushes
            // the elements below it down.
            Text(
                text = placeHolderTitle,
                color = config.placeholderTitle.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = placeHolderTitleStyle
            )

            Spacer(Modifier.height(12.dp))
        }

        if (config.placeholderSubtitle.visible) {
            val placeHolderLabel = config.placeholderSubtitle.textValue()
            val placeHolderLabelStyle = LocalGalleroTheme.current.typography.body2
                .withShadow(config.placeholderSubtitle)

            // Unlike the title, the subtitle may wrap to five lines and is centred before it is
            // cut with an ellipsis.
            Text(
                text = placeHolderLabel,
                color = config.placeholderSubtitle.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = 5,
                textAlign = TextAlign.Center,
                style = placeHolderLabelStyle
            )

            Spacer(Modifier.height(24.dp))
        }

        // The button is drawn unconditionally, so even with all placeholders hidden the view still
        // offers a way to start scanning. By default its click does nothing.
        GalleroButton(
            modifier = Modifier
                .height(48.dp)
                .fillMaxWidth(),
            config = config.startScanningButton,
            onClick = startScanningClick
        )
    }
}

@Composable
private fun BottomSheetEmptyPreview() {
    val config = MultipleScanningMode().sheetContent
    val modifier = Modifier.background(config.sheetColor.colorOrPalette())
    BottomSheetEmptyView(
        modifier = modifier,
        config = config
    )
}

@Composable
private fun BottomSheetEmptyPreviewNoIcon() {
    val config = MultipleScanningMode().sheetContent
    // The config is built from a new `MultipleScanningMode()` in this call, and the icon flag is
    // cleared before the view reads it, so this preview shows the layout without the icon.
    config.placeholderIcon.visible = false
    val modifier = Modifier.background(config.sheetColor.colorOrPalette())
    BottomSheetEmptyView(
        modifier = modifier,
        config = config
    )
}
