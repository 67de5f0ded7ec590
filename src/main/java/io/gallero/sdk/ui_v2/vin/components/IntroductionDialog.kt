/*
 * Shows a modal bottom sheet that introduces VIN scanning, with every part driven by a
 * VinScannerIntroScreenConfiguration. The layout runs top to bottom: a drag handle, an optional
 * title with a divider, a scrollable list holding the image and the explanation, another divider
 * and a done button. The sheet is shown while the caller's Boolean state is true. Both dismissing
 * the sheet and tapping the button call the same callback, so the caller has to turn that state
 * off. The preview at the end wraps the dialog in a theme provider and feeds it mock configuration
 * built by small helpers.
 */
package io.gallero.sdk.ui_v2.vin.components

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.StyledText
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
import io.gallero.sdk.ui_v2.vin.R
import io.gallero.sdk.ui_v2.vin.configuration.VinIntroCustomImage
import io.gallero.sdk.ui_v2.vin.configuration.VinIntroDefaultImage
import io.gallero.sdk.ui_v2.vin.configuration.VinIntroNoImage
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerIntroScreenConfiguration

/**
 * Reading showIntroDialog.value during composition makes this recompose whenever the caller
 * changes the state. The dialog never writes that state itself; it only reports dismissal through
 * onIntroDialogDismiss.
 */
@Composable
fun VinIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: VinScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    // The sheet's background comes from the configuration's backgroundColor, resolved the same way
    // as every other color here. onDismiss is the caller's callback, which is also used by the
    // done button further down.
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss
    ) {
        // safeContentArea is asked for the top inset only, so the bottom is spaced only by the
        // button box's own vertical padding.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(top = true, bottom = false, start = false, end = false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Drag-handler
            BottomSheetRow(color = config.handlerColor.colorOrPalette())

            // Title Section + Divider
            if (config.title.visible) {
                // Title Section
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // The title text is resolved with textValue(), the same helper used for the
                    // explanation below, instead of reading the raw text field.
                    val titleText = config.title.textValue()
                    // The title is a single responsive text in the theme's h3 style plus the
                    // title's shadow setting. Text that still does not fit is cut off with an
                    // ellipsis.
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = titleText,
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // Divider
                Spacer(
                    modifier = Modifier
                        .height(1.dp)
                        .fillMaxWidth()
                        .background(config.dividerColor.colorOrPalette())
                )
            }

            // weight(1f, fill = false) lets the list use at most the height left after the handle,
            // title, dividers and button, yet shrink to its content when short. This keeps the
            // done button on screen without stretching the sheet to full height.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(horizontal = 16.dp),
            ) {
                // The image and the description are separate lazy items, so a tall image and a
                // long explanation scroll together inside the bounded list.
                item {
                    //Image Section
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Each image kind gets its own branch. VinIntroNoImage draws nothing,
                        // leaving an empty box. The custom kind loads the URI it carries, and the
                        // default kind loads a drawable bundled with the module.
                        when (val image = config.image) {

                            is VinIntroNoImage -> {}

                            is VinIntroCustomImage -> {
                                // Coil loads image.uri and shows a flat ColorDrawable in the
                                // palette's sbColorOutline color while loading. heightIn keeps the
                                // image between 50 and 300 dp, and ContentScale.Inside only scales
                                // it down to fit, never up.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(
                                            ColorDrawable(
                                                paletteColor { sbColorOutline }
                                                    .toArgb()
                                            )
                                        )
                                        .build(),
                                    contentDescription = null,
                                    contentScale = ContentScale.Inside,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp)
                                )
                            }

                            is VinIntroDefaultImage -> {
                                // This uses the same sizing as the custom branch, but it passes
                                // the resource ID as the request data and sets no placeholder.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(R.drawable.vin_intro_image)
                                        .build(),
                                    contentDescription = null,
                                    contentScale = ContentScale.Inside,
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(18.dp)
                                        .heightIn(min = 50.dp, max = 300.dp)
                                )
                            }
                        }
                    }
                }

                // Description Section
                item {
                    // When the explanation is hidden, this item emits nothing, including its two
                    // 16 dp spacers, so the list ends right after the image.
                    if (config.explanation.visible) {
                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )

                        val explanation =
                            config.explanation.textValue()

                        // A plain Text is used here rather than the responsive text used for the
                        // title. No overflow is set, so the explanation wraps in full and relies
                        // on the list scrolling.
                        Text(
                            text = explanation,
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation),
                        )

                        Spacer(
                            modifier = Modifier
                                .height(16.dp)
                                .fillMaxWidth()
                        )
                    }
                }
            }

            // Divider
            Spacer(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth()
                    .background(config.dividerColor.colorOrPalette())
            )

            // Button Section
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // The button reuses onIntroDialogDismiss, so tapping it takes the same path as
                // dismissing the sheet. Its look comes from config.doneButton, with a chevron icon
                // added here.
                GalleroButton(
                    config = config.doneButton,
                    onClick = onIntroDialogDismiss,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    iconPainter = painterResource(R.drawable.baseline_chevron_right_24),
                )
            }
        }
    }
}

/**
 * The preview shows the sheet from a remembered state that starts at true and never changes,
 * because its dismiss callback is empty. As a result the sheet stays open in the preview.
 */
@Preview
@Composable
private fun PageReorderPreviewPreview() {
    // Children read typography from LocalGalleroTheme, so the preview has to provide a theme. Here
    // it uses a default Palette.
    CompositionLocalProvider(LocalGalleroTheme provides GalleroTheme(Palette())) {
        // Only the title, image, explanation and done button are set here. All other configuration
        // fields keep the defaults of VinScannerIntroScreenConfiguration.
        VinIntroductionDialog(
            showIntroDialog = remember { mutableStateOf(true) },
            config = VinScannerIntroScreenConfiguration(
                title = mockTitleConfig("MRZ Tutorial"),
                image = mockIntroImageConfiguration(),
                explanation = mockDescriptionConfiguration("Place the MRZ on the back side of your ID card inside the frame."),
                doneButton = mockDoneButtonConfiguration(false),
            ),
            onIntroDialogDismiss = {}
        )
    }
}

/**
 * Builds a StyledText whose color is a GalleroColor made from a named string and a false flag, and
 * the explanation mock below follows the same pattern.
 */
private fun mockTitleConfig(text: String) = StyledText(text = text, color = GalleroColor("?sbColorOnSurface", false))

/**
 * This selects the default image branch, so the preview loads the bundled drawable.
 */
private fun mockIntroImageConfiguration() = VinIntroDefaultImage()

private fun mockDescriptionConfiguration(text: String) = StyledText(text = text, color = GalleroColor("?sbColorOnSurfaceVariant", false))

/**
 * The done button mock passes the given visible flag straight into ButtonConfiguration. Its text
 * is a "?"-prefixed string, written the same way as the color names above.
 */
private fun mockDoneButtonConfiguration(visible: Boolean) = ButtonConfiguration(visible = visible, text = "?introScreenDoneButton")
