/*
 * Renders a rounded barcode result card in three states: a loading card with shimmer placeholders
 * and a spinner, an error card with discard and retry buttons, and a result card with the scanned
 * barcode's image, title and subtitle plus cancel and submit buttons. Each public entry point
 * fills BarcodeInfoDialogSkeleton with a top slot, a bottom slot and two button configurations.
 * The skeleton hands each slot its sizing modifier, draws the divider and decides whether the
 * bottom zone appears at all. Colours, visibility and shadows all come from the passed
 * SingleScanningMode or BarcodeInfoMapping, so the composables hold no state of their own. The
 * private previews build default configurations and toggle button visibility to show the layout
 * variants.
 */
package io.gallero.sdk.ui_v2.barcode.components

import android.graphics.drawable.ColorDrawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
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
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemErrorState
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.SingleScanningMode
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.animation.ShimmerAnimation
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Line caps for subtitles and titles, with overflow cut by an ellipsis; dialogTitleMaxLines also
 * caps the loading message in ProgressBottom.
 */
private const val dialogSubtitleMaxLines = 5
private const val dialogTitleMaxLines = 2
/**
 * Shared sizes: dialogPadding surrounds both slots, and imageSize is the square used by the real
 * image, the empty box and the shimmer placeholder. The placeholder bars and spacers add up to 22
 * + 4 + 22 + 6 + 16 = 70dp, the same as imageSize.
 */
private val dialogPadding = 16.dp
private val imageSize = 70.dp
private val imageMargin = 16.dp
private val bottomZoneHeight = 72.dp
private val bottomZoneDividerHeight = 1.dp
private val placeholderHeaderTextHeight = 22.dp
private val placeholderHeaderTextSpacer = 4.dp
private val placeholderTextHeight = 16.dp
private val titleSubtitleSpacer = 6.dp
private val progressSize = 21.dp
private val progressPadding = 6.dp
private val buttonSpacer = 8.dp
/**
 * One shape is used for the card outline, image clipping and placeholder bars, so every corner
 * uses Constants.Ui.defaultCornerRadius.
 */
private val roundedCornersShape = RoundedCornerShape(Constants.Ui.defaultCornerRadius)
/**
 * Sample data used only by the previews below. Its barcodeImage is a non-empty string other than
 * the marker and its bitmap is null, so TopBarcodeInfo takes the AsyncImage branch.
 */
private val barcodeFormattedData = BarcodeFormattedData(
    uuid = "uid",
    title = "Very important barcode",
    subtitle = "Some not very long barcode text",
    barcodeImage = "https://www.google.com/images/branding/googlelogo/1x/googlelogo_color_272x92dp.png",
    barcodeImageBitmap = null,
)

@Composable
fun BarcodeInfoDialogLoading(
    modifier: Modifier = Modifier.fillMaxWidth(),
    config: BarcodeInfoMapping,
    useCase: SingleScanningMode,
) {
    // Visibility of the bottom zone is checked against useCase.barcodeInfoMapping.errorState
    // buttons, while the spinner colour and message come from config. canHideBottomZone keeps its
    // default of false, so the divider and spinner row show even when both error buttons are
    // hidden.
    BarcodeInfoDialogSkeleton(
        modifier = modifier,
        cancelButton = useCase.barcodeInfoMapping.errorState.cancelButton,
        retryButton = useCase.barcodeInfoMapping.errorState.retryButton,
        topContent = { ProgressTop(it) },
        bottomContent = { ProgressBottom(it, config) },
        dividerColor = useCase.barcodeInfoMapping.dividerColor,
    )
}

@Composable
fun BarcodeInfoDialogError(
    modifier: Modifier = Modifier.fillMaxWidth(),
    config: BarcodeInfoMapping,
    discardClick: () -> Unit,
    retryClick: () -> Unit,
) {
    // canHideBottomZone is true here, so when both errorState buttons are invisible the card
    // shrinks to the centred title and subtitle.
    BarcodeInfoDialogSkeleton(
        modifier = modifier,
        cancelButton = config.errorState.cancelButton,
        retryButton = config.errorState.retryButton,
        topContent = { ErrorTop(it, config) },
        bottomContent = { ErrorBottom(it, config.errorState, discardClick, retryClick) },
        dividerColor = config.dividerColor,
        canHideBottomZone = true,
    )
}

@Composable
fun BarcodeInfoDialog(
    modifier: Modifier = Modifier.fillMaxWidth(),
    useCase: SingleScanningMode,
    data: BarcodeFormattedData,
    closeClick: () -> Unit,
    submitClick: () -> Unit,
) {
    // The cancel and submit buttons fill the skeleton's cancelButton and retryButton parameters,
    // which the skeleton reads only for its visibility check. With both hidden, only the barcode
    // row renders.
    BarcodeInfoDialogSkeleton(
        modifier = modifier,
        cancelButton = useCase.cancelButton,
        retryButton = useCase.submitButton,
        topContent = { TopBarcodeInfo(it, useCase, data) },
        bottomContent = { BottomBarcodeInfo(it, useCase, closeClick, submitClick) },
        dividerColor = useCase.dividerColor,
        canHideBottomZone = true,
    )
}

@Composable
private fun TopBarcodeInfo(
    modifier: Modifier,
    useCase: SingleScanningMode,
    barcodeFormattedData: BarcodeFormattedData,
) {
    // Lays out an optional image square on the left and a text column that takes the rest of the
    // row.
    Row(modifier = modifier, verticalAlignment = Alignment.Top) {
        if (useCase.barcodeImageVisible) {
            // "BARCODE_IMAGE" marks an in-memory bitmap instead of a loadable image source
            when {
                // Any non-empty string other than the marker goes to Coil as the image source. A
                // null or empty string falls through to the else branch.
                !barcodeFormattedData.barcodeImage.isNullOrEmpty() &&
                    barcodeFormattedData.barcodeImage != "BARCODE_IMAGE" -> {
                    // The placeholder is a flat outline-coloured drawable at 90% alpha, shown
                    // while Coil loads the image.
                    val request =
                        ImageRequest.Builder(LocalContext.current)
                            .data(barcodeFormattedData.barcodeImage)
                            .placeholder(
                                ColorDrawable(paletteColor { sbColorOutline }.copy(alpha = 0.9f).toArgb()),
                            )
                            .build()
                    AsyncImage(
                        model = request,
                        contentDescription = null,
                        modifier = Modifier.size(imageSize).clip(roundedCornersShape),
                        contentScale = ContentScale.Fit,
                    )
                }
                // The marker with a bitmap draws that bitmap directly, and the !! below is reached
                // only after the non-null check in this condition. The marker without a bitmap
                // falls through to the empty box.
                barcodeFormattedData.barcodeImage == "BARCODE_IMAGE" &&
                    barcodeFormattedData.barcodeImageBitmap != null -> {
                    Image(
                        bitmap = barcodeFormattedData.barcodeImageBitmap!!.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.size(imageSize).clip(roundedCornersShape),
                        contentScale = ContentScale.Fit,
                    )
                }
                else -> {
                    // A surface-coloured square keeps the text column at the same horizontal
                    // position when no image can be shown.
                    Box(
                        modifier =
                            Modifier
                                .size(imageSize)
                                .clip(roundedCornersShape)
                                .background(color = paletteColor { sbColorSurfaceLow }, roundedCornersShape),
                    )
                }
            }
            Spacer(modifier = Modifier.width(16.dp))
        }
        // imageMargin is added whether or not the image is shown.
        Spacer(modifier = Modifier.width(imageMargin))
        // weight(1f) makes the column take the remaining width, so long titles wrap and ellipsize
        // instead of pushing past the card edge.
        Column(modifier = Modifier.weight(1f)) {
            if (useCase.barcodeTitle.visible) {
                Text(
                    text = barcodeFormattedData.title,
                    color = useCase.barcodeTitle.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = dialogTitleMaxLines,
                    style = LocalGalleroTheme.current.typography.subtitle2.withShadow(useCase.barcodeTitle),
                )
            }
            if (useCase.barcodeSubtitle.visible) {
                // The spacer sits inside the subtitle check, so hiding the subtitle also removes
                // the 6dp gap.
                Spacer(modifier = Modifier.height(titleSubtitleSpacer))
                Text(
                    text = barcodeFormattedData.subtitle,
                    color = useCase.barcodeSubtitle.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = dialogSubtitleMaxLines,
                    style = LocalGalleroTheme.current.typography.body2.withShadow(useCase.barcodeSubtitle),
                )
            }
        }
    }
}

@Composable
private fun BottomBarcodeInfo(
    modifier: Modifier,
    useCase: SingleScanningMode,
    closeClick: () -> Unit,
    submitClick: () -> Unit,
) {
    // Two equal-weight buttons split the row: each gets half of the row width minus the 8dp
    // buttonSpacer. closeClick and submitClick are passed through unchanged.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        GalleroButton(
            modifier = Modifier.weight(1f).height(48.dp),
            config = useCase.cancelButton,
            onClick = closeClick,
        )

        Spacer(modifier = Modifier.width(buttonSpacer))
        GalleroButton(
            modifier = Modifier.weight(1f).height(48.dp),
            config = useCase.submitButton,
            onClick = submitClick,
        )
    }
}

@Composable
private fun ErrorTop(
    modifier: Modifier,
    config: BarcodeInfoMapping,
) {
    // Unlike the result card, the title and subtitle text here comes from the error configuration
    // through textValue() and not from scanned data. Both lines are centred.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        if (config.errorState.title.visible) {
            Text(
                text = config.errorState.title.textValue(),
                color = config.errorState.title.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = dialogTitleMaxLines,
                textAlign = TextAlign.Center,
                style = LocalGalleroTheme.current.typography.subtitle2.withShadow(config.errorState.title),
            )
        }
        // This spacer sits outside both visibility checks, so the 6dp gap stays even when the
        // title or subtitle is hidden.
        Spacer(modifier = Modifier.height(titleSubtitleSpacer))
        if (config.errorState.subtitle.visible) {
            Text(
                text = config.errorState.subtitle.textValue(),
                color = config.errorState.subtitle.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = dialogSubtitleMaxLines,
                textAlign = TextAlign.Center,
                style = LocalGalleroTheme.current.typography.body2.withShadow(config.errorState.subtitle),
            )
        }
    }
}

@Composable
private fun ErrorBottom(
    modifier: Modifier,
    config: BarcodeItemErrorState,
    discardClick: () -> Unit,
    retryClick: () -> Unit,
) {
    // Uses the same two-button split as BottomBarcodeInfo, but the right button also gets the
    // ic_retry icon from the common resources.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        GalleroButton(
            modifier = Modifier.weight(1f).height(48.dp),
            config = config.cancelButton,
            onClick = discardClick,
        )

        Spacer(modifier = Modifier.width(buttonSpacer))
        GalleroButton(
            modifier = Modifier.weight(1f).height(48.dp),
            config = config.retryButton,
            iconPainter = painterResource(id = R.drawable.ic_retry),
            onClick = retryClick,
        )
    }
}

@Composable
internal fun ProgressTop(modifier: Modifier) {
    // Mirrors TopBarcodeInfo's geometry with shimmer-filled boxes: a 70dp square, a 16dp margin
    // and a weighted column. This keeps the card near the same height when the real data replaces
    // it. Every box paints with the brush that ShimmerAnimation passes into the lambda.
    ShimmerAnimation(
        color = paletteColor { sbColorOutline },
    ) { shimmerBrush: Brush ->
        Row(modifier = modifier, verticalAlignment = Alignment.Top) {
            Box(
                modifier =
                    Modifier
                        .size(imageSize)
                        .clip(roundedCornersShape)
                        .background(shimmerBrush),
            )
            Spacer(modifier = Modifier.width(imageMargin))
            Column(modifier = Modifier.weight(1f)) {
                // Two full-width header bars stand in for a two-line title, separated by
                // placeholderHeaderTextSpacer.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(placeholderHeaderTextHeight)
                            .clip(roundedCornersShape)
                            .background(shimmerBrush),
                )
                Spacer(modifier = Modifier.height(placeholderHeaderTextSpacer))
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .height(placeholderHeaderTextHeight)
                            .clip(roundedCornersShape)
                            .background(shimmerBrush),
                )
                Spacer(modifier = Modifier.height(titleSubtitleSpacer))
                // The 30%-width, 16dp bar stands in for the shorter subtitle line.
                Box(
                    modifier =
                        Modifier
                            .fillMaxWidth(0.3f)
                            .height(placeholderTextHeight)
                            .clip(roundedCornersShape)
                            .background(shimmerBrush),
                )
            }
        }
    }
}

@Composable
private fun ProgressBottom(
    modifier: Modifier,
    config: BarcodeInfoMapping,
) {
    // Arrangement.Center centres the spinner and the optional message as one group within the
    // bottom zone.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The spinner always shows and takes the loading message's colour, even when the message
        // itself is hidden.
        CircularProgressIndicator(
            modifier = Modifier.size(progressSize),
            color = config.loadingMessage.color.colorOrPalette(),
        )

        if (config.loadingMessage.visible) {
            // The 6dp gap is added only with the message, so a hidden message leaves the spinner
            // alone in the centre.
            Spacer(modifier = Modifier.width(progressPadding))
            Text(
                text = config.loadingMessage.textValue(),
                color = config.loadingMessage.color.colorOrPalette(),
                overflow = TextOverflow.Ellipsis,
                maxLines = dialogTitleMaxLines,
                style = LocalGalleroTheme.current.typography.body1.withShadow(config.loadingMessage),
            )
        }
    }
}

@Composable
private fun BarcodeInfoDialogSkeleton(
    modifier: Modifier = Modifier.fillMaxWidth(),
    cancelButton: ButtonConfiguration,
    retryButton: ButtonConfiguration,
    topContent: @Composable (Modifier) -> Unit,
    bottomContent: @Composable (Modifier) -> Unit,
    dividerColor: GalleroColor,
    canHideBottomZone: Boolean = false,
) {
    // Clipping the column to the rounded shape cuts off both slots and the divider at the card's
    // corners.
    Column(
        modifier =
            modifier
                .clip(shape = roundedCornersShape),
    ) {
        // The top slot gets full width with 16dp padding on every side; its height comes from its
        // own content.
        topContent(Modifier.fillMaxWidth().padding(dialogPadding))
        // The bottom zone shows unless hiding is allowed and both buttons are invisible. For
        // example, with canHideBottomZone true, cancel hidden and retry visible, the check is
        // !true || false || true = true, so the zone shows. With both buttons hidden it is false
        // and only topContent remains. With canHideBottomZone false, the first operand alone makes
        // the check true.
        if (!canHideBottomZone || cancelButton.visible || retryButton.visible) {
            // The 1dp divider separates the top slot from the bottom zone and appears only
            // together with it.
            Spacer(
                Modifier.fillMaxWidth().height(bottomZoneDividerHeight).background(dividerColor.colorOrPalette()),
            )
            // The bottom slot gets a fixed 72dp height, full width and the same 16dp padding.
            bottomContent(Modifier.height(bottomZoneHeight).fillMaxWidth().padding(dialogPadding))
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun BarcodeInfoDialogLoadingPreview() {
    Box(modifier = Modifier.background(Color.White)) {
        // The cast assumes the default screen configuration's useCase is a SingleScanningMode; if
        // it isn't, the preview throws ClassCastException.
        BarcodeInfoDialogLoading(
            config = (BarcodeScannerScreenConfiguration().useCase as SingleScanningMode).barcodeInfoMapping,
            useCase = SingleScanningMode(),
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun BarcodeInfoDialogPreview() {
    Box(modifier = Modifier.background(Color.White)) {
        // Default configuration with both buttons as SingleScanningMode defines them, rendered
        // with the sample data.
        val useCase = SingleScanningMode()
        BarcodeInfoDialog(
            useCase = useCase,
            data = barcodeFormattedData,
            closeClick = {},
            submitClick = {},
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun BarcodeInfoDialogErrorPreview() {
    Box(modifier = Modifier.background(Color.White)) {
        // Uses the same cast as the loading preview to reach the default barcodeInfoMapping for
        // the error card.
        val config =
            (BarcodeScannerScreenConfiguration().useCase as SingleScanningMode).barcodeInfoMapping

        BarcodeInfoDialogError(
            config = config,
            discardClick = { },
            retryClick = { },
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun BarcodeInfoDialogPreviewOneButton() {
    Box(modifier = Modifier.background(Color.White)) {
        val useCase = SingleScanningMode()
        // Visibility is mutated on a fresh SingleScanningMode. With submit visible, the skeleton's
        // check stays true, so the divider and button row still render.
        useCase.submitButton.visible = true
        useCase.cancelButton.visible = false
        BarcodeInfoDialog(
            useCase = useCase,
            data = barcodeFormattedData,
            closeClick = {},
            submitClick = {},
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun BarcodeInfoDialogPreviewNoButtons() {
    Box(modifier = Modifier.background(Color.White)) {
        val useCase = SingleScanningMode()
        // Both buttons are hidden and BarcodeInfoDialog passes canHideBottomZone true, so this
        // preview shows the card without a divider or button row.
        useCase.submitButton.visible = false
        useCase.cancelButton.visible = false
        BarcodeInfoDialog(
            useCase = useCase,
            data = barcodeFormattedData,
            closeClick = {},
            submitClick = {},
        )
    }
}
