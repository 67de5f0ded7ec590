/*
 * Shows a modal bottom sheet that introduces credit card scanning, with every color, text, image
 * choice and the done button taken from a CreditCardScannerIntroScreenConfiguration. The sheet's
 * visibility follows the showIntroDialog state, and both the sheet's own dismissal and the done
 * button call the same onIntroDialogDismiss callback, so the caller hides the sheet by changing
 * that state. Inside, a Column stacks a handle row, an optional title with a divider, a scrolling
 * list with the image and explanation, another divider and the button. The list is the only part
 * that shrinks, so the title and button stay in place when space runs short. A preview renders the
 * sheet open with a default palette theme and a default configuration.
 */
package io.gallero.sdk.ui_v2.creditcard.components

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
import androidx.compose.foundation.lazy.LazyListScope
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
import io.gallero.sdk.ui_v2.creditcard.R
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroCustomImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroOneSideImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardIntroTwoSidesImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNoImage
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerIntroScreenConfiguration

/**
 * Takes the State object rather than a plain Boolean, so showIntroDialog.value is read inside this
 * composable and a change to it recomposes the sheet here.
 */
@Composable
internal fun CreditCardIntroductionDialog(
    showIntroDialog: State<Boolean>,
    config: CreditCardScannerIntroScreenConfiguration,
    onIntroDialogDismiss: () -> Unit
) {
    GalleroModalBottomSheetDialog(
        showDialog = showIntroDialog.value,
        sheetColor = config.backgroundColor.colorOrPalette(),
        onDismiss = onIntroDialogDismiss,
    ) {
        // Children are laid out top to bottom in declaration order, and each starts at the left
        // edge unless it fills the width.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .safeContentArea(false, true, false, false),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            BottomSheetRow(
                color = config.handlerColor.colorOrPalette(),
            )
            // When the title is hidden, both its text box and the divider under it are skipped, so
            // the list starts right below the handle row.
            if (config.title.visible) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 8.dp, bottom = 12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Long titles are cut off with an ellipsis, and any shadow set on the title
                    // configuration is added to the theme's h3 style.
                    GalleroResponsiveText(
                        modifier = Modifier.wrapContentSize(),
                        text = config.title.textValue(),
                        color = config.title.color.colorOrPalette(),
                        textAlign = TextAlign.Center,
                        style = LocalGalleroTheme.current.typography.h3
                            .withShadow(config.title),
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

            // The list builder is kept across recompositions and rebuilt only when config changes
            // by equality, so an unchanged configuration reuses the same lambda for the
            // LazyColumn.
            val content: LazyListScope.() -> Unit = remember(config) {
                {
                    item {
                        Box(
                            modifier = Modifier
                                .fillMaxWidth(),
                            contentAlignment = Alignment.Center
                        ) {
                            // The image item is always added to the list. The image type decides
                            // which drawable or URI is loaded, and CreditCardNoImage leaves the
                            // centered Box empty.
                            when (val image = config.image) {
                                is CreditCardIntroOneSideImage -> {
                                    // A vertical lazy list gives its items unbounded height, so
                                    // fillMaxSize only fills the width here. heightIn applies
                                    // inside the 18 dp padding: the image is 50 to 300 dp tall and
                                    // its slot is 36 dp taller. ContentScale.Inside shrinks large
                                    // images to fit but never enlarges small ones.
                                    AsyncImage(
                                        model = ImageRequest.Builder(LocalContext.current)
                                            .data(R.drawable.card_front)
                                            .build(),
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(18.dp)
                                            .heightIn(min = 50.dp, max = 300.dp),
                                        contentScale = ContentScale.Inside,
                                        contentDescription = null
                                    )
                                }
                                is CreditCardIntroTwoSidesImage -> {
                                    // Same sizing as the one-side case; only the bundled drawable
                                    // differs.
                                    AsyncImage(
                                        model = ImageRequest.Builder(LocalContext.current)
                                            .data(R.drawable.card_front_back)
                                            .build(),
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(18.dp)
                                            .heightIn(min = 50.dp, max = 300.dp),
                                        contentScale = ContentScale.Inside,
                                        contentDescription = null
                                    )
                                }
                                is CreditCardIntroCustomImage -> {
                                    // ColorDrawable takes an Android ARGB int, so the theme's
                                    // outline color is converted first. It fills the image slot
                                    // until the custom URI has loaded.
                                    val placeholderColor =
                                        paletteColor { sbColorOutline }.toArgb()
                                    // Only this branch loads an external URI, so only it sets a
                                    // placeholder. The two bundled drawables have none.
                                    AsyncImage(
                                        model = ImageRequest.Builder(LocalContext.current)
                                            .data(image.uri)
                                            .placeholder(ColorDrawable(placeholderColor))
                                            .build(),
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .padding(18.dp)
                                            .heightIn(min = 50.dp, max = 300.dp),
                                        contentScale = ContentScale.Inside,
                                        contentDescription = null
                                    )
                                }
                                is CreditCardNoImage -> {}
                            }
                        }
                    }

                    // This item is always added but emits nothing when the explanation is hidden,
                    // so the list always has two items.
                    item {
                        if (config.explanation.visible) {
                            Spacer(
                                modifier = Modifier
                                    .height(16.dp)
                                    .fillMaxWidth()
                            )
                            // The explanation is left-aligned, unlike the centered title, and has
                            // 16 dp of space above and below it inside the same item.
                            Text(
                                modifier = Modifier.fillMaxWidth(),
                                text = config.explanation.textValue(),
                                color = config.explanation.color.colorOrPalette(),
                                textAlign = TextAlign.Start,
                                style = LocalGalleroTheme.current.typography.subtitle3
                                    .withShadow(config.explanation)
                            )
                            Spacer(
                                modifier = Modifier
                                    .height(16.dp)
                                    .fillMaxWidth()
                            )
                        }
                    }
                }
            }


            // weight with fill set to false lets the list take only the height its items need.
            // When the sheet is too short for everything, the list is limited to the space left
            // after the other children and scrolls, which keeps the divider and button on screen.
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .padding(horizontal = 16.dp),
                content = content
            )

            // This divider is drawn whether or not the title is visible, and it separates the
            // scrolling content from the button area.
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
                // Tapping the button calls the same callback as dismissing the sheet, so both
                // paths close it the same way. The button shows a right chevron icon and is at
                // least 48 dp tall.
                GalleroButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp),
                    config = config.doneButton,
                    iconPainter = painterResource(
                        R.drawable.baseline_chevron_right_24
                    ),
                    onClick = onIntroDialogDismiss
                )
            }
        }
    }
}

/**
 * Renders the sheet open with default settings, so the layout can be checked without a running
 * scanner.
 */
@Preview
@Composable
private fun PageReorderPreviewPreview() {
    // Supplies a GalleroTheme built from a default Palette, because the dialog reads its
    // typography from LocalGalleroTheme.current.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(Palette()),
    ) {
        // The state starts as true, so the preview shows the sheet open, and the empty callback
        // leaves it open when dismissed.
        CreditCardIntroductionDialog(
            showIntroDialog = mutableStateOf(true),
            config = CreditCardScannerIntroScreenConfiguration(),
            onIntroDialogDismiss = {}
        )
    }
}
