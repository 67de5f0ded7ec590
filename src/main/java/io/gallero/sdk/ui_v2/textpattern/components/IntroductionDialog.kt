/*
 * Builds the text pattern scanner's introduction as a modal bottom sheet whose content, colours
 * and texts all come from one TextPatternScannerIntroScreenConfiguration. From top to bottom it
 * stacks a handle row, an optional title with a divider, a scrollable list holding the intro image
 * and an optional explanation, a fixed separator and a done button. The sheet's own dismissal and
 * the done button both call the same onIntroDialogDismiss callback. Colours and typography are
 * read from LocalGalleroTheme, so a theme has to be provided above this composable, as the preview
 * does.
 */
package io.gallero.sdk.ui_v2.textpattern.components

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
import io.gallero.sdk.ui_v2.textpattern.R
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroAlphabeticField
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroCustomImage
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroGeneralField
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroMeterDevice
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroNoImage
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternIntroShippingContainer
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerIntroScreenConfiguration

/**
 * Shows the intro sheet while showIntroDialog is true. The state's value is read during
 * composition, so changing that state recomposes the sheet with the new visibility.
 */
@Composable
fun TextPatternIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: TextPatternScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit,
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss
    ) {
        // The safe-content inset is applied only to the top edge. The start, end and bottom edges
        // get no inset.
        Column(
            modifier = Modifier.fillMaxWidth().safeContentArea(top = true, bottom = false, start = false, end = false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            BottomSheetRow(
                color = config.handlerColor.colorOrPalette(),
            )

            // The title and the divider under it are shown or hidden together. When the title is
            // hidden, the handle row sits directly above the list.
            if (config.title.visible) {
                Box(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // A 1dp spacer filled with the divider colour serves as the horizontal rule.
                Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette())) // draw divider
            }

            // With weight(1f, fill = false), the list takes only the height its items need but
            // never more than the space left. The separator and button below therefore stay on
            // screen, and the list scrolls when its content is taller.
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f, fill = false).padding(horizontal = 16.dp),
            ) {

                item {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // Chooses what to draw from the configured image variant.
                        // TextPatternIntroNoImage draws nothing, which leaves an empty centred Box
                        // as the first list item.
                        when (val image = config.image) {
                            is TextPatternIntroNoImage -> {}
                            is TextPatternIntroCustomImage -> {
                                // Loads the caller-supplied URI with Coil and shows a solid
                                // outline-palette colour until the image arrives. The colour is
                                // converted with toArgb because ColorDrawable takes an ARGB Int.
                                // Inside a lazy list the height constraint is unbounded, so
                                // fillMaxSize does not stretch the image vertically. heightIn then
                                // clamps the image itself to between 50dp and 300dp, and the 18dp
                                // padding adds 36dp on top of that, giving a slot of 86dp to
                                // 336dp.
                                AsyncImage(
                                    model = ImageRequest
                                        .Builder(LocalContext.current)
                                        .data(image.uri)
                                        .placeholder(ColorDrawable(paletteColor { sbColorOutline }.toArgb()))
                                        .build(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize().padding(18.dp).heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }

                            else -> {
                                // Maps each built-in variant to its bundled drawable. Any other
                                // subtype reaching this branch falls back to the general text
                                // image.
                                val drawableRes = when (image) {
                                    is TextPatternIntroShippingContainer -> R.drawable.shipping_container_intro_image
                                    is TextPatternIntroAlphabeticField -> R.drawable.alphabetic_text_intro_image
                                    is TextPatternIntroGeneralField -> R.drawable.general_text_intro_image
                                    is TextPatternIntroMeterDevice -> R.drawable.meter_device_intro_image
                                    else -> R.drawable.general_text_intro_image // fallback
                                }
                                // The resource id goes through the same Coil request path as a
                                // custom URI, but without a placeholder. It uses the same size
                                // clamp.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current).data(drawableRes).build(),
                                    contentDescription = null,
                                    modifier = Modifier.fillMaxSize().padding(18.dp).heightIn(min = 50.dp, max = 300.dp),
                                    contentScale = ContentScale.Inside,
                                )
                            }
                        }
                    }
                }

                // When the explanation is hidden, this item emits nothing, so the spacers around
                // the text disappear as well.
                item {
                    if (config.explanation.visible) {
                        // Adds 16dp of space between the image and the explanation text.
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                        Text(
                            text = config.explanation.textValue(),
                            modifier = Modifier.fillMaxWidth(),
                            color = config.explanation.color.colorOrPalette(),
                            textAlign = TextAlign.Start,
                            style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.explanation)
                        )
                        // Adds 16dp of space between the explanation and the bottom of the list.
                        Spacer(Modifier.height(16.dp).fillMaxWidth())
                    }
                }
            }

            // Unlike the title divider, this separator is always drawn. It sits outside the list,
            // so it does not scroll away.
            Spacer(Modifier.height(1.dp).fillMaxWidth().background(config.dividerColor.colorOrPalette())) // draw separator

            Box(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 20.dp),
                contentAlignment = Alignment.Center
            ) {
                // Text and styling come from config.doneButton, with a trailing chevron icon. The
                // minimum height of 48dp keeps the tap target from shrinking below that when the
                // text is short.
                GalleroButton(
                    modifier = Modifier.fillMaxWidth().heightIn( min = 48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(id = R.drawable.baseline_chevron_right_24),
                    onClick = onIntroDialogDismiss,
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun PageReorderPreviewPreview() {
    // The preview supplies a theme with the default palette, because the dialog reads its colours
    // and typography from LocalGalleroTheme.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = Palette(),
        )
    ) {
        // Uses the default configuration and a state fixed at true so the sheet renders open. The
        // empty dismiss callback means nothing in the preview closes it.
        TextPatternIntroductionDialog(
            showIntroDialog = remember { mutableStateOf(true) },
            config = TextPatternScannerIntroScreenConfiguration(),
            onIntroDialogDismiss = {},
        )
    }
}
