/*
 * Shows a modal bottom sheet that introduces check scanning, with every colour, text, image and
 * button taken from a CheckScannerIntroScreenConfiguration. The sheet is shown while the passed
 * State holds true. Closing the sheet and tapping the done button both call the same dismiss
 * callback, so the caller hides the sheet by changing that state. Inside, a column stacks a handle
 * row, an optional title with a divider, a scrollable list holding the image and the optional
 * explanation, a fixed divider and the done button. Colours go through colorOrPalette, and text
 * styles are read from LocalGalleroTheme.current.
 */
package io.gallero.sdk.ui_v2.check.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.check.R
import io.gallero.sdk.ui_v2.check.configuration.CheckIntroCustomImage
import io.gallero.sdk.ui_v2.check.configuration.CheckIntroDefaultImage
import io.gallero.sdk.ui_v2.check.configuration.CheckNoImage
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerIntroScreenConfiguration
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Reads showIntroDialog.value during composition, so a change to that state recomposes this
 * function and opens or closes the sheet. The dialog never writes the state itself; closing only
 * happens when the caller reacts to onIntroDialogDismiss.
 */
@Composable
fun CheckIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: CheckScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        // A Column is needed here because only its scope provides the weight modifier used on the
        // list below.
        Column(
            modifier = Modifier.fillMaxWidth().safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BottomSheetRow(config.handlerColor.colorOrPalette())
            // When the title is hidden, the title box and the divider under it are both left out,
            // so the list starts right below the handle row.
            if (config.title.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }
            // weight(1F, fill = false) lets the list be only as tall as its items, but never
            // taller than the space left after the handle, title, bottom divider and button. On a
            // short screen the list scrolls while the done button stays on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1F, fill = false)
                    .padding(horizontal = 16.dp)
            ) {
                item {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // CheckNoImage draws nothing but still leaves an empty, full-width item.
                        // The other two branches differ only in their source: a custom uri with a
                        // placeholder in the outline colour while it loads, or the bundled
                        // drawable.
                        when (val image = config.image) {
                            is CheckNoImage -> {}
                            is CheckIntroCustomImage -> {
                                // Padding is applied before heightIn, so the image area itself is
                                // 50 to 300 dp tall with 18 dp around it. This makes the item 86
                                // to 336 dp tall. ContentScale.Inside only shrinks an image to fit
                                // that area and never enlarges a small one.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }
                            is CheckIntroDefaultImage -> {
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(R.drawable.check_intro_image)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }
                        }
                    }
                }
                item {
                    // The spacers sit inside the visibility check, so a hidden explanation also
                    // removes its 32 dp of vertical spacing and the list item has zero height.
                    if (config.explanation.visible) {
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                        Text(
                            text = config.explanation.textValue(),
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation)
                        )
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                    }
                }
            }
            // This divider is drawn whatever the title visibility is, so it always separates the
            // scrollable content from the done button.
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // The button uses the same callback as the sheet's own dismiss, so closing by the
                // button and closing the sheet behave the same for the caller.
                GalleroButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss,
                )
            }
        }
    }
}

@Preview(name = "Modal dialog preview")
@Composable
private fun PageReorderPreviewPreview() {
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(Palette())
    ) {
    }
}
