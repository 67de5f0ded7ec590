/*
 * Shows a bottom-sheet introduction for the document data extractor, built entirely from a
 * DocumentDataExtractorIntroScreenConfiguration. The caller owns the visibility state and the
 * dismiss callback, and the sheet only reads one and invokes the other. Inside the sheet, a fixed
 * header (handle, optional title and divider) sits above a scrollable list holding an optional
 * image and explanation. A divider and a done button stay pinned below that list. Colors, text and
 * typography come from the configuration and from LocalGalleroTheme, so a theme must be provided
 * before this composable runs.
 */
package io.gallero.sdk.ui_v2.documentdata.components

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
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroModalBottomSheetDialog
import io.gallero.sdk.ui_v2.common.components.BottomSheetRow
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.documentdata.R
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorIntroScreenConfiguration
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataIntroCustomImage
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataIntroDefaultImage
import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataIntroNoImage

/**
 * Reads showIntroDialog.value during composition, so flipping that state in the caller recomposes
 * and opens or closes the sheet. Nothing here writes it back: both the sheet's own dismiss and the
 * done button only call onIntroDialogDismiss, and the caller must set the state to false.
 */
@Composable
fun DocumentDataExtractorIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: DocumentDataExtractorIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss
    ) {
        // Children are stacked top to bottom and start-aligned, so each row that wants centering
        // wraps itself in a full-width Box with Alignment.Center.
        Column(
            modifier = Modifier.fillMaxWidth().safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            BottomSheetRow(config.handlerColor.colorOrPalette())
            // The divider under the title is inside this check as well, so a hidden title removes
            // both the title and its line.
            if (config.title.visible) {
                Box(
                    modifier = Modifier.fillMaxWidth() // title
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // The title has Ellipsis overflow and centered alignment; its style is the
                    // theme's h3 with shadow settings taken from the title configuration.
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette()))
            }

            // weight with fill = false lets the list grow only up to the space left after the
            // header and footer, and shrink below it when content is short. Long content therefore
            // scrolls while the divider and done button below stay on screen.
            LazyColumn(modifier = Modifier.fillMaxWidth().weight(1.0f, false).padding(horizontal = 16.dp)) {
                item {
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Image placed inside Box for centering
                        when (val image = config.image) {
                            is DocumentDataIntroDefaultImage -> {
                                // Shows the bundled front-of-card drawable. It is bounded to
                                // 50–300 dp in height, and ContentScale.Inside only scales it
                                // down, never up.
                                val context = LocalContext.current
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
                                        .data(R.drawable.id_card_front)
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside
                                )
                            }
                            is DocumentDataIntroCustomImage -> {
                                // Loads the configured URI through Coil. The placeholder is a
                                // solid ColorDrawable filled with a palette color converted to an
                                // ARGB int, so an empty area is shown while loading.
                                val context = LocalContext.current
                                AsyncImage(
                                    model = ImageRequest.Builder(context)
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
                            is DocumentDataIntroNoImage -> {}
                        }
                    }
                }
                // Both 16 dp spacers are inside the visibility check, so a hidden explanation
                // leaves no gap between the image and the bottom divider.
                item {
                    if (config.explanation.visible) {
                        // Explanation Text
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                        // Uses the theme's subtitle3 style with the explanation's shadow settings
                        // and start alignment, unlike the centered title.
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

            // Divider before the done button
            Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette()))

            // Done button
            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // Clicking uses the same callback as dismissing the sheet, so the done button and
                // a swipe or outside tap close the sheet the same way. The button's text and
                // colors come from config.doneButton, and the chevron icon is always shown.
                GalleroButton(
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(id = R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss
                )
            }


        }
    }
}

/**
 * Renders the sheet already open with a default configuration and a no-op dismiss.
 */
@Composable
private fun PageReorderPreviewPreview() {
    // Provides a GalleroTheme from a default Palette, because the dialog reads
    // LocalGalleroTheme.current for its typography.
    CompositionLocalProvider(LocalGalleroTheme provides GalleroTheme(Palette())) {
        DocumentDataExtractorIntroductionDialog(
            mutableStateOf(true),
            config = DocumentDataExtractorIntroScreenConfiguration(),
            onIntroDialogDismiss = {}
        )
    }
}
