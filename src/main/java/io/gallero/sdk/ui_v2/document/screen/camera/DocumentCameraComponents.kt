/*
 * Composes the document camera's bottom controls: a centred shutter button, with import and
 * snap-mode buttons to its left and a torch toggle and a page preview to its right.
 * CameraBottomBar owns no state of its own. The caller passes flags such as autosnapping,
 * progress, torch and pagesCount, and is told of taps through callbacks, so a toggle shows its new
 * state only after the caller passes the updated flag back in. PagePreview picks the preview's
 * look from the subtype of the PreviewButton config. It also writes the window bounds of the
 * preview into LocalAnimationMetadata under animationPreviewRectName. Badge draws a page count in
 * a rounded pill and is shared by two of the preview modes.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.Constants.Ui
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroSnapButton
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraBottomBar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.layout.boundsInWindow
import androidx.constraintlayout.compose.ConstraintLayout
import coil.compose.AsyncImage
import coil.request.ImageRequest
import io.gallero.sdk.ui_v2.common.camera.LocalAnimationMetadata
import io.gallero.sdk.ui_v2.common.camera.animationPreviewRectName
import io.gallero.sdk.ui_v2.common.components.GalleroButtonAppearance
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.paletteColor
import io.gallero.sdk.ui_v2.common.utils.GalleroImageUri
import io.gallero.sdk.ui_v2.common.utils.galleroImageFetcherFactory
import io.gallero.sdk.ui_v2.document.configuration.NoButtonMode
import io.gallero.sdk.ui_v2.document.configuration.PagePreviewMode
import io.gallero.sdk.ui_v2.document.configuration.PreviewButton
import io.gallero.sdk.ui_v2.document.configuration.TextButtonMode
import io.gallero.sdk.ui_v2.document.configuration.TextWithBadgeButtonMode
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

// Bottom bar of the camera screen: import, snap mode, snap, torch and the pages preview.
@Suppress("LongMethod")
@Composable
fun CameraBottomBar(
    modifier: Modifier,
    config: CameraBottomBar,
    autosnapping: Boolean,
    progress: Boolean,
    torch: Boolean,
    importEnabled: Boolean,
    autoSnappingEnabled: Boolean,
    torchEnabled: Boolean,
    torchButtonVisible: Boolean,
    onImportClicked: () -> Unit = {},
    onSnapModeClicked: () -> Unit = {},
    onSnapClicked: () -> Unit = {},
    onTorchClicked: () -> Unit = {},
    onPagesPreviewClicked: () -> Unit = {},
    pagesCount: Int,
    previewUri: Uri? = null,
    showPageCounter: Boolean,
) {
    Column(modifier = modifier) {
        // Two side rows with equal weight 1f flank the fixed-size shutter, so the shutter stays at
        // the horizontal centre whatever the side buttons measure.
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 24.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Inside each side row, two boxes of weight 0.5f split the space evenly. The 12.dp
            // spacer next to the shutter keeps a gap between it and the nearest side button.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Aligned to the start, so the import button sits at the bar's outer left edge.
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterStart) {
                    GalleroBarButton(
                        modifier = Modifier
                            .defaultMinSize(minWidth = Ui.buttonMinHeight, minHeight = Ui.buttonMinHeight),
                        config = config.importButton,
                        iconPainter = painterResource(R.drawable.ic_import_page),
                        enabled = importEnabled,
                        onClick = onImportClicked,
                    )
                }
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterEnd) {
                    // The flag selects which config and icon are shown, auto or manual. Both
                    // branches share the same enabled flag and click handler, so the caller
                    // decides what a tap switches to.
                    if (autosnapping) {
                        GalleroBarButton(
                            modifier = Modifier.defaultMinSize(
                                minWidth = Ui.buttonMinHeight,
                                minHeight = Ui.buttonMinHeight,
                            ),
                            config = config.autoSnappingModeButton,
                            iconPainter = painterResource(R.drawable.ic_camera_auto),
                            enabled = autoSnappingEnabled,
                            onClick = onSnapModeClicked,
                        )
                    } else {
                        GalleroBarButton(
                            modifier = Modifier.defaultMinSize(
                                minWidth = Ui.buttonMinHeight,
                                minHeight = Ui.buttonMinHeight,
                            ),
                            config = config.manualSnappingModeButton,
                            iconPainter = painterResource(R.drawable.ic_camera_manual),
                            enabled = autoSnappingEnabled,
                            onClick = onSnapModeClicked,
                        )
                    }
                }
                Spacer(
                    Modifier
                        .size(12.dp),
                )
            }
            // The shutter's look follows the caller's flags: autosnapping is passed as autoCapture
            // and progress as animateProgress. Its colours and accessibility text come from
            // config.shutterButton.
            GalleroSnapButton(
                modifier = Modifier
                    .size(Ui.buttonMinHeight),
                clickable = true,
                autoCapture = autosnapping,
                animateProgress = progress,
                innerColor = config.shutterButton.innerColor.colorOrPalette(),
                outerColor = config.shutterButton.outerColor.colorOrPalette(),
                contentDescription = config.shutterButton.accessibilityDescription.textValue(),
                onClick = onSnapClicked,
            )
            // Mirrors the left row, with the spacer first so that the gap again sits beside the
            // shutter.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                Spacer(
                    Modifier
                        .size(12.dp),
                )
                // This box keeps its 0.5f weight even when the torch button is hidden, so the page
                // preview does not move sideways when torchButtonVisible changes.
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterStart) {
                    if (torchButtonVisible) {
                        // As with the snap mode, the torch flag only picks between the on and off
                        // configs and icons, and both report taps to onTorchClicked.
                        if (torch) {
                            GalleroBarButton(
                                modifier = Modifier.defaultMinSize(
                                    minWidth = Ui.buttonMinHeight,
                                    minHeight = Ui.buttonMinHeight,
                                ),
                                config = config.torchOnButton,
                                iconPainter = painterResource(R.drawable.ic_torch_on),
                                enabled = torchEnabled,
                                onClick = onTorchClicked,
                            )
                        } else {
                            GalleroBarButton(
                                modifier = Modifier.defaultMinSize(
                                    minWidth = Ui.buttonMinHeight,
                                    minHeight = Ui.buttonMinHeight,
                                ),
                                config = config.torchOffButton,
                                iconPainter = painterResource(R.drawable.ic_torch_off),
                                enabled = torchEnabled,
                                onClick = onTorchClicked,
                            )
                        }
                    }
                }
                Box(modifier = Modifier.weight(0.5f), contentAlignment = Alignment.CenterEnd) {
                    // The preview is enabled only when no capture is in progress and at least one
                    // page exists. For example, progress false with pagesCount 0 gives false, and
                    // progress false with pagesCount 2 gives true.
                    PagePreview(
                        Modifier.defaultMinSize(minHeight = 52.dp),
                        config.previewButton,
                        previewUri,
                        pagesCount,
                        showPageCounter,
                        !progress && pagesCount > 0,
                        { onPagesPreviewClicked() },
                    )
                }
            }
        }
    }
}

/**
 * Draws the page-preview control in one of four modes chosen by the config's subtype. Every mode
 * records the window bounds of its target under animationPreviewRectName, so whatever reads
 * LocalAnimationMetadata knows where the preview sits.
 */
@Composable
private fun PagePreview(
    modifier: Modifier,
    config: PreviewButton,
    previewUri: Uri?,
    pagesCount: Int,
    showPageCounter: Boolean,
    enabled: Boolean = true,
    onClicked: () -> Unit,
) {
    val localAnimationMetadata = LocalAnimationMetadata.current
    // Text buttons report their own bounds as the target of the capture animation
    val boxModifier = if (config !is PagePreviewMode) {
        // This also covers NoButtonMode: the empty box still reports its bounds, with at least the
        // 52.dp minimum height set by the caller.
        modifier.onGloballyPositioned { coordinates ->
            localAnimationMetadata[animationPreviewRectName] = coordinates.boundsInWindow()
        }
    } else {
        // In PagePreviewMode the outer box reports nothing, because the thumbnail box below
        // reports its own tighter 40 by 56 dp bounds instead.
        modifier
    }
    Box(boxModifier, contentAlignment = Alignment.CenterEnd) {
        when (config) {
            is PagePreviewMode -> {
                val accessibilityDescription = config.accessibilityDescription.textValue()

                // When disabled, the thumbnail and its badge are drawn together at
                // ContentAlpha.disabled, and the clickable below ignores taps.
                ConstraintLayout(
                    modifier = Modifier.alpha(if (enabled) 1f else ContentAlpha.disabled)
                ) {
                    val (image, counter) = createRefs()
                    // The modifier order matters here: clip comes before background, so the
                    // placeholder colour follows the 2.dp rounded corners, and the border is drawn
                    // along the same shape.
                    Box(
                        modifier = Modifier
                            .size(width = 40.dp, height = 56.dp)
                            .constrainAs(image) { }
                            .clip(RoundedCornerShape(2.dp))
                            .background(config.imagePlaceholderColor.colorOrPalette())
                            .border(1.dp, paletteColor { sbColorOutline }, RoundedCornerShape(2.dp))
                            .then(
                                if (pagesCount > 0) {
                                    // Only when there is at least one page does the thumbnail
                                    // carry the configured accessibility description. With zero
                                    // pages, clearAndSetSemantics replaces its semantics with an
                                    // empty set.
                                    Modifier.semantics {
                                        contentDescription = accessibilityDescription
                                    }
                                } else {
                                    Modifier.clearAndSetSemantics { }
                                }
                            ).clickable(
                                enabled = enabled,
                                role = Role.Button, onClick = { onClicked() },
                            )
                            .onGloballyPositioned { coordinates ->
                                localAnimationMetadata[animationPreviewRectName] = coordinates.boundsInWindow()
                            }
                    ) {
                        // With no previewUri, only the placeholder colour and the border show.
                        if (previewUri != null) {
                            val context = LocalContext.current
                            // The request size of 240 by 336 pixels is six times the 40 by 56 dp
                            // box and has the same 5:7 ratio. Crop fills the box without
                            // distortion. The image has no description of its own because the
                            // enclosing box carries it.
                            AsyncImage(
                                model = ImageRequest.Builder(context)
                                    .data(GalleroImageUri(previewUri))
                                    .crossfade(true)
                                    .fetcherFactory<GalleroImageUri>(galleroImageFetcherFactory())
                                    .size(240, 336)
                                    .build(),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                    if (showPageCounter) {
                        // Constraining top to top and end to end puts the badge's top-right corner
                        // on the thumbnail's top-right corner, so the badge overlaps the image.
                        Badge(
                            Modifier
                                .constrainAs(counter) {
                                    top.linkTo(image.top)
                                    end.linkTo(image.end)
                                },
                            config.pageCounter,
                            pagesCount
                        )
                    }
                }
            }

            is TextButtonMode -> {
                val accessibilityDescription = config.accessibilityDescription.textValue()
                val text = config.title.text.textValue()
                // The label is built once from the title template, then rewritten whenever
                // pagesCount changes. For example, a template "%d pages" with pagesCount 3 gives
                // "3 pages". String.format uses the default locale.
                val labelText = remember {
                    mutableStateOf(String.format(text, pagesCount))
                }
                LaunchedEffect(pagesCount) {
                    labelText.value = String.format(text, pagesCount)
                }
                GalleroButtonAppearance(
                    modifier = Modifier.semantics {
                        contentDescription = accessibilityDescription
                        role = Role.Button
                    },
                    background = config.background,
                    accessibilityString = labelText.value,
                    testTag = "PREVIEW_TEXT_BUTTON",
                    contentColor = config.title.color,
                    visible = true,
                    onClick = onClicked,
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                ) {
                    // A single line, ellipsized, so a long formatted label cannot grow the bar.
                    Text(
                        text = labelText.value,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = LocalGalleroTheme.current.typography.body2,
                    )
                }
            }

            is TextWithBadgeButtonMode -> {
                val accessibilityDescription = config.accessibilityDescription.textValue()
                val text = config.title.text.textValue()
                // Same label handling as the text-only mode: the template is formatted with
                // pagesCount and refreshed by the effect when the count changes.
                val labelText = remember {
                    mutableStateOf(String.format(text, pagesCount))
                }
                LaunchedEffect(pagesCount) {
                    labelText.value = String.format(text, pagesCount)
                }
                GalleroButtonAppearance(
                    modifier = Modifier.semantics {
                        contentDescription = accessibilityDescription
                        role = Role.Button
                    },
                    background = config.background,
                    accessibilityString = labelText.value,
                    testTag = "PREVIEW_TEXT_WITH_BADGE_BUTTON",
                    contentColor = config.title.color,
                    visible = true,
                    onClick = onClicked,
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (showPageCounter) {
                            // The badge takes whatever LocalContentAlpha is provided around this
                            // content, so it dims together with the button's content.
                            Badge(
                                Modifier
                                    .size(24.dp)
                                    .alpha(LocalContentAlpha.current),
                                config.pageCounter,
                                pagesCount
                            )
                            // The 8.dp gap exists only when the badge does. If neither the counter
                            // nor the title is shown, the column is empty.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                        if (config.title.visible) {
                            Text(
                                text = labelText.value,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                                style = LocalGalleroTheme.current.typography.body2,
                            )
                        }
                    }
                }
            }

            is NoButtonMode -> {}
        }
    }
}

/**
 * Draws an integer in a rounded pill styled by BadgeStyle. When config.visible is false, nothing
 * is composed and no space is taken.
 */
@Composable
fun Badge(
    modifier: Modifier = Modifier,
    config: BadgeStyle,
    value: Int,
) {
    // With a 12.dp radius and a 24 by 24 dp minimum size, a single digit gives a circle. A wider
    // value such as 128 stretches the box horizontally, and the same corner radius turns it into a
    // pill.
    val radius = 12.dp
    val badgeShape = RoundedCornerShape(radius)
    if (config.visible) {
        // clearAndSetSemantics hides the number from accessibility; the preview modes expose their
        // own description or label instead. The stroke width from the config is read as dp.
        Box(
            modifier = modifier
                .clearAndSetSemantics { }
                .defaultMinSize(minWidth = radius * 2, minHeight = radius * 2)
                .background(
                    config.background.fillColor.colorOrPalette(),
                    badgeShape
                )
                .border(
                    width = config.background.strokeWidth.dp,
                    color = config.background.strokeColor.colorOrPalette(),
                    shape = badgeShape
                )
                .clip(badgeShape)
                .padding(horizontal = 4.dp, vertical = 0.dp),
            contentAlignment = Alignment.Center
        ) {
            // The value is shown as plain toString, so a count of 0 still shows "0" whenever the
            // badge is composed.
            Text(
                value.toString(),
                color = config.foregroundColor.colorOrPalette(),
                maxLines = 1,
                style = LocalGalleroTheme.current.typography.caption1
            )
        }
    }
}

/**
 * Passes an empty content block to GalleroDocumentPreview, so none of this file's composables are
 * drawn inside it.
 */
@Composable
private fun verticalCameraBar() {
    GalleroDocumentPreview {
    }
}
