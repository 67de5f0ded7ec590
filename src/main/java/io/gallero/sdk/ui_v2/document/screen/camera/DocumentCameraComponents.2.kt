package io.gallero.sdk.ui_v2.document.screen.camera

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
import androidx.compose.ui.unit.dp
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
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.NoButtonMode
import io.gallero.sdk.ui_v2.document.configuration.PagePreviewMode
import io.gallero.sdk.ui_v2.document.configuration.PreviewButton
import io.gallero.sdk.ui_v2.document.configuration.TextButtonMode
import io.gallero.sdk.ui_v2.document.configuration.TextWithBadgeButtonMode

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
        modifier.onGloballyPositioned { coordinates ->
            localAnimationMetadata[animationPreviewRectName] = coordinates.boundsInWindow()
        }
    } else {
        modifier
    }
    // CenterEnd keeps narrower content, such as the thumbnail, pinned to the end edge of whatever
    // space the caller gives.
    Box(boxModifier, contentAlignment = Alignment.CenterEnd) {
        when (config) {
            is PagePreviewMode -> {
                val accessibilityDescription = config.accessibilityDescription.textValue()

                // The whole thumbnail and badge group is dimmed together when disabled, rather
                // than dimming each child.
                ConstraintLayout(
                    modifier = Modifier.alpha(if (enabled) 1f else ContentAlpha.disabled)
                ) {
                    val (image, counter) = createRefs()
                    Box(
                        modifier = Modifier
                            .size(width = 40.dp, height = 56.dp)
                            .constrainAs(image) { }
                            .clip(RoundedCornerShape(2.dp))
                            .background(config.imagePlaceholderColor.colorOrPalette())
                            .border(1.dp, paletteColor { it.sbColorOutline }, RoundedCornerShape(2.dp))
                            .then(
                                if (pagesCount > 0) {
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
                        // With a null URI, only the placeholder color and border are drawn.
                        if (previewUri != null) {
                            val context = LocalContext.current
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
                    // The badge is anchored to the top-end corner of the thumbnail, so it overlaps
                    // the image instead of taking extra layout space.
                    if (showPageCounter) {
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
                // Formatting once at first composition means the first frame already has a label.
                // The effect below reformats only when pagesCount changes. For example, a title
                // "%d pages" with a count of 3 gives "3 pages".
                val labelText = remember {
                    mutableStateOf(String.format(text, pagesCount))
                }
                // Keyed on pagesCount, so a new count restarts the effect and overwrites the
                // label.
                LaunchedEffect(pagesCount) {
                    labelText.value = String.format(text, pagesCount)
                }
                GalleroButtonAppearance(
                    modifier = Modifier.semantics {
                        contentDescription = accessibilityDescription
                        role = Role.Button
                    },
                    background = config.background,
                    label = labelText.value,
                    lastResortTestTag = "PREVIEW_TEXT_BUTTON",
                    color = config.title.color,
                    isEnabled = true,
                    onClick = onClicked,
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                ) {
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
                // Same pattern as the text button: an initial format here, then a reformat
                // whenever pagesCount changes.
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
                    label = labelText.value,
                    lastResortTestTag = "PREVIEW_TEXT_WITH_BADGE_BUTTON",
                    color = config.title.color,
                    isEnabled = true,
                    onClick = onClicked,
                    enabled = enabled,
                    contentPadding = PaddingValues(horizontal = 4.dp, vertical = 8.dp),
                ) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        if (showPageCounter) {
                            Badge(
                                Modifier
                                    .size(24.dp)
                                    .alpha(LocalContentAlpha.current),
                                config.pageCounter,
                                pagesCount
                            )
                            // The spacer exists only alongside the badge, so a title-only button
                            // has no stray gap above the text.
                            Spacer(modifier = Modifier.height(8.dp))
                        }
                        // With the title hidden and no badge, the button renders an empty column,
                        // but it is still clickable and keeps its accessibility description.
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
