/*
 * Shows the introduction for MRZ scanning as a modal bottom sheet, built from a
 * MrzScannerIntroScreenConfiguration. Whether the sheet is shown comes from a State<Boolean> that
 * is read during composition. The sheet's own dismissal and the done button both call the same
 * callback, so the caller hides the sheet by changing that state. Top to bottom it stacks a handle
 * row, an optional title with a divider, a scrollable list holding the image and explanation, a
 * second divider and a fixed button. Colours and text styles come from the config and from
 * LocalGalleroTheme.
 */
package io.gallero.sdk.ui_v2.mrz.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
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
import io.gallero.sdk.ui_v2.mrz.R
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroCustomImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroDefaultImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzIntroNoImage
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerIntroScreenConfiguration

/**
 * Takes State rather than a plain Boolean and reads .value inside the sheet call, so the sheet
 * recomposes whenever the caller flips the flag.
 */
@Composable
fun MrzIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: MrzScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    // Each colour in the config is turned into a concrete colour through colorOrPalette before it
    // reaches the sheet and its children.
    GalleroModalBottomSheetDialog(
        showIntroDialog.value, sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss
    ) {
        // safeContentArea(bottom = true) keeps the button clear of the bottom system area.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(bottom = true),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // BottomSheetRow is drawn first, above everything else, in the configured handler
            // colour.
            BottomSheetRow(config.handlerColor.colorOrPalette())

            // A hidden title also drops the divider under it, so only the divider above the button
            // is left.
            if (config.title.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The title is centred, and text too long for the space is ellipsized rather
                    // than wrapped indefinitely.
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
                    Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }

            // weight(1f, false) lets the list take at most the height left after the title and
            // button, without being stretched to fill it. Short content keeps its natural height,
            // and long content scrolls inside the list while the button stays on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, false)
                    .padding(horizontal = 16.dp)
            ) {
                // The image sits in its own list item, so it scrolls together with the
                // explanation.
                item {
                    Box(
                        Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The default variant loads a bundled drawable through Coil. The custom
                        // variant loads image.uri and shows a solid sbColorOutline placeholder
                        // until the load completes. MrzIntroNoImage leaves this Box empty. In both
                        // image cases heightIn(50.dp, 300.dp) limits the drawn height, and
                        // ContentScale.Inside scales a large image down to fit but never enlarges
                        // a small one.
                        when (val image = config.image) {
                            is MrzIntroDefaultImage ->
                                AsyncImage(
                                    model = ImageRequest
                                        .Builder(LocalContext.current)
                                        .data(R.drawable.mrz_intro_image)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(50.dp, 300.dp),
                                    contentScale = ContentScale.Inside
                                )

                            is MrzIntroCustomImage ->
                                AsyncImage(
                                    model = ImageRequest
                                        .Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(50.dp, 300.dp),
                                    contentScale = ContentScale.Inside
                                )

                            is MrzIntroNoImage -> {}
                        }
                    }
                }

                // When the explanation is hidden this item is empty. When it is shown, 16dp
                // spacers sit above and below the text.
                item {
                    if (config.explanation.visible) {
                        Spacer(
                            Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                        // Unlike the centred title, the explanation is start-aligned and uses the
                        // subtitle3 style plus the config's shadow.
                        Text(
                            text = config.explanation.textValue(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation),
                            modifier = Modifier.fillMaxWidth()
                        )
                        Spacer(
                            Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }
            // Divider
            Spacer(
                Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )
            // The button sits outside the LazyColumn, so it never scrolls away.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // Pressing the button calls the same callback as dismissing the sheet, so both
                // paths close the dialog in the same way.
                GalleroButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss
                )
            }
        }
    }
}

/**
 * The preview supplies a theme with a default Palette and a state fixed at true, so the sheet is
 * always shown with the default configuration.
 */
@Preview
@Composable
private fun PageReorderPreviewPreview() {
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(palette = Palette())
    ) {
        MrzIntroductionDialog(
            showIntroDialog = mutableStateOf(true),
            config = MrzScannerIntroScreenConfiguration(),
            onIntroDialogDismiss = {}
        )
    }
}
