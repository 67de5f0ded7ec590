/*
 * Compose building blocks for the document review screen: left and right arrows for paging, a
 * counter that shows the current page against the total, a round zoom button, and a bottom bar
 * with page actions and a submit button. None of them keep state beyond remembered click lambdas,
 * and every user action leaves through a callback. The bottom bar wraps each click in a
 * ReviewUiAction and hands it to a single onUiAction handler. Enabled state comes from the
 * caller's progressType: any non-null progress disables every bar button and submit, and Add is
 * also disabled once pagesCount reaches pagesLimit.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.IconButton as GalleroIconButton
import io.gallero.sdk.ui_v2.common.RoundButton
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.UserGuidanceConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroBarButton
import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroRoundButton
import io.gallero.sdk.ui_v2.common.components.safeContentArea
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.DocumentScanningFlow
import io.gallero.sdk.ui_v2.document.configuration.ReviewBottomBarConfiguration
import io.gallero.sdk.ui_v2.document.screen.ProgressType
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

/**
 * Draws a paging arrow that fades and scales in or out as isVisible changes, and dims it without
 * hiding it when isEnabled is false. The style's accessibility text serves as both the merged
 * semantics description and the image description.
 */
@Composable
fun PageSideButton(
    modifier: Modifier = Modifier,
    iconStyle: GalleroIconButton,
    @DrawableRes iconDrawableRes: Int,
    isVisible: Boolean,
    isEnabled: Boolean,
    onClick: () -> Unit,
) {
    // When the style is not visible, nothing is composed, not even the animated container, so
    // isVisible, isEnabled and the caller's modifier have no effect.
    if (!iconStyle.visible) return
    val description: String = iconStyle.accessibilityDescription.textValue()

    // Merging descendants lets accessibility services read the whole button as one node with this
    // description and the Button role, instead of the inner IconButton and Image separately.
    val accessibilityModifier = modifier.semantics(mergeDescendants = true) {
        contentDescription = description
        role = Role.Button
    }

    // The caller's modifier, with its size and layout constraints, goes on the animation
    // container, so the slot keeps its place while the content animates.
    AnimatedVisibility(
        modifier = accessibilityModifier,
        visible = isVisible,
        enter = fadeIn() + scaleIn(),
        exit = fadeOut() + scaleOut(),
    ) {
        // fillMaxSize makes the button fill whatever size the caller sets on the container, for
        // example 48dp in the preview.
        IconButton(
            modifier = Modifier
                .fillMaxSize()
                .alphaDimIf(!isEnabled),
            // A disabled button stays visible (dimmed) but ignores clicks
            onClick = remember(isEnabled, onClick) { { if (isEnabled) onClick() } },
        ) {
            // The image also fills the button, so the drawable is scaled to the full button area
            // rather than the icon's own size.
            Image(
                modifier = Modifier.fillMaxSize(),
                painter = painterResource(iconDrawableRes),
                contentDescription = description,
            )
        }
    }
}

/**
 * Shows a one-line rounded label with the current page position, colored and styled by the user
 * guidance configuration.
 */
@Composable
fun PageCounter(
    modifier: Modifier = Modifier,
    config: UserGuidanceConfiguration,
    state: PagerState,
    pagesCount: Int,
) {
    // Clipping comes before the background so the fill takes the rounded shape, and padding comes
    // after it so the colored area extends around the text.
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .background(config.background.fillColor.colorOrPalette())
            .padding(horizontal = 10.dp, vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The title text is used as a format pattern that takes the page number first and then the
        // count. currentPage is zero-based, so the first page shows as 1: with a pattern such as
        // "%d/%d", page index 0 of 2 becomes "1/2". String.format throws if the pattern asks for
        // more arguments than these two.
        val text = String.format(config.title.textValue(), state.currentPage + 1, pagesCount)
        Text(
            modifier = Modifier.wrapContentSize(),
            text = text,
            color = config.title.color.colorOrPalette(),
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = LocalGalleroTheme.current.typography.subtitle2.withShadow(config.title),
        )
    }
}

/**
 * Draws a round button with a zoom icon whose colors come from the RoundButton config, and calls
 * onZoom when tapped.
 */
@Composable
fun ZoomButton(
    modifier: Modifier = Modifier,
    config: RoundButton,
    onZoom: () -> Unit,
    isEnabled: Boolean,
) {
    // The description goes to the round button, and the inner Icon gets null, so the action is
    // announced once.
    val description = config.accessibilityDescription.textValue()
    GalleroRoundButton(
        modifier = modifier.alphaDimIf(!isEnabled),
        bgColor = config.backgroundColor.colorOrPalette(),
        onClickAction = remember(isEnabled, onZoom) { { if (isEnabled) onZoom() } },
        accessibilityDescription = description,
        content = {
            Icon(
                painter = painterResource(id = R.drawable.ic_review_zoom),
                contentDescription = null,
                tint = config.foregroundColor.colorOrPalette(),
            )
        },
    )
}

/**
 * Stacks the row of page action buttons above a full-width submit button, with one background
 * color behind both.
 */
@Composable
fun ReviewBottomBar(
    modifier: Modifier = Modifier,
    config: ReviewBottomBarConfiguration,
    bottomBarBackground: GalleroColor,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    pagesCount: Int,
    pagesLimit: Int,
) {
    Column(
        modifier = modifier
            .background(bottomBarBackground.colorOrPalette())
            .safeContentArea(false),
    ) {
        ReviewBottomButtonsRow(
            modifier = Modifier.fillMaxWidth(),
            config = config,
            onUiAction = onUiAction,
            progressType = progressType,
            pagesCount = pagesCount,
            pagesLimit = pagesLimit,
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = 20.dp, vertical = 8.dp),
        ) {
            // Submit works only while no progress of any kind is running, the same rule the action
            // buttons follow.
            GalleroButton(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                config = config.submitButton,
                enabled = progressType == null,
                onClick = remember(onUiAction) { { onUiAction(ReviewUiAction.SubmitClick) } },
            )
        }
    }
}

/**
 * Lays out Add, Retake, Crop, Rotate and Delete as five buttons with equal weights. Each sends its
 * own ReviewUiAction through onUiAction.
 */
@Composable
private fun ReviewBottomButtonsRow(
    modifier: Modifier = Modifier,
    config: ReviewBottomBarConfiguration,
    onUiAction: (ReviewUiAction) -> Unit,
    progressType: ProgressType?,
    pagesCount: Int,
    pagesLimit: Int,
) {
    val isProgress = progressType != null
    // After the 16dp side padding and the four 8dp spacers, the weight(1f) buttons split the
    // remaining width equally, so they stay the same width whatever their labels are.
    Row(
        modifier = modifier
            .wrapContentHeight()
            .padding(horizontal = 16.dp)
            .padding(top = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // Add is disabled once the page count reaches the limit, for example 5 pages with a limit
        // of 5. With Int.MAX_VALUE as the limit, as in the preview, the count never blocks it.
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = config.addButton,
            iconPainter = painterResource(id = R.drawable.ic_review_add_page),
            enabled = isProgress.not() && pagesCount < pagesLimit,
            onClick = remember(onUiAction) { { onUiAction(ReviewUiAction.AddClick) } },
        )
        Spacer(Modifier.size(8.dp))
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = config.retakeButton,
            iconPainter = painterResource(id = R.drawable.ic_review_retake_page),
            enabled = isProgress.not(),
            onClick = remember(onUiAction) { { onUiAction(ReviewUiAction.RetakeClick) } },
        )
        Spacer(Modifier.size(8.dp))
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = config.cropButton,
            iconPainter = painterResource(id = R.drawable.ic_review_crop_page),
            enabled = isProgress.not(),
            onClick = remember(onUiAction) { { onUiAction(ReviewUiAction.CroppingClick) } },
        )
        Spacer(Modifier.size(8.dp))
        // Only Rotate shows a spinner, and only when progressType is ReviewRotate. Any other
        // progress type disables this button without showing a spinner.
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = config.rotateButton,
            iconPainter = painterResource(id = R.drawable.ic_review_rotate_page),
            showProgress = progressType == ProgressType.ReviewRotate,
            enabled = isProgress.not(),
            onClick = remember(onUiAction) { { onUiAction(ReviewUiAction.RotateClick) } },
        )
        Spacer(Modifier.size(8.dp))
        GalleroBarButton(
            modifier = Modifier
                .defaultMinSize(minHeight = Constants.Ui.buttonMinHeight)
                .weight(1f),
            config = config.deleteButton,
            iconPainter = painterResource(id = R.drawable.ic_review_delete_page),
            enabled = isProgress.not(),
            onClick = remember(onUiAction) { { onUiAction(ReviewUiAction.DeleteClick) } },
        )
    }
}

/**
 * Renders the review layout with the default flow configuration, a fixed two-page pager and no-op
 * callbacks. The next arrow is disabled so the dimmed style can be seen next to the enabled one.
 */
@Preview
@Composable
private fun Preview() {
    val config = remember { DocumentScanningFlow.default() }
    GalleroDocumentPreview {
        ConstraintLayout(
            modifier = Modifier
                .fillMaxSize()
                .background(config.screens.review.backgroundColor.colorOrPalette()),
        ) {
            // ConstraintLayout references connect the pieces, so the side buttons and the zoom
            // button can be placed against the bottom bar's top edge.
            val (pageCounter, previousPageButton, nextPageButton, zoomButton, reviewBottomBar) = createRefs()

            // The pager state and pagesCount both use 2, so the counter shows the first of two
            // pages.
            PageCounter(
                modifier = Modifier.constrainAs(pageCounter) {
                    top.linkTo(parent.top, 16.dp)
                    centerHorizontallyTo(parent)
                },
                config = config.screens.review.pageCounter,
                state = rememberPagerState { 2 },
                pagesCount = 2,
            )
            // Linking top to the parent and bottom to the bar's top centers the arrow vertically
            // in the area above the bottom bar.
            PageSideButton(
                modifier = Modifier
                    .constrainAs(previousPageButton) {
                        top.linkTo(parent.top)
                        bottom.linkTo(reviewBottomBar.top)
                        start.linkTo(parent.start, 5.dp)
                    }
                    .size(48.dp),
                iconStyle = config.screens.review.switchPreviousPageButton,
                iconDrawableRes = R.drawable.ic_review_previous_page,
                isVisible = true,
                isEnabled = true,
                onClick = {},
            )
            PageSideButton(
                modifier = Modifier
                    .constrainAs(nextPageButton) {
                        top.linkTo(parent.top)
                        bottom.linkTo(reviewBottomBar.top)
                        end.linkTo(parent.end, 5.dp)
                    }
                    .size(48.dp),
                iconStyle = config.screens.review.switchNextPageButton,
                iconDrawableRes = R.drawable.ic_review_next_page,
                isVisible = true,
                isEnabled = false,
                onClick = {},
            )
            // The zoom button sits in the bottom-right corner of the image area, 16dp from the end
            // and 16dp above the bottom bar.
            ZoomButton(
                modifier = Modifier.constrainAs(zoomButton) {
                    end.linkTo(parent.end, 16.dp)
                    bottom.linkTo(reviewBottomBar.top, 16.dp)
                },
                config = config.screens.review.zoomButton,
                onZoom = {},
                isEnabled = true,
            )
            // The bar is anchored to the parent's bottom. A null progressType and an unlimited
            // page limit leave every button enabled.
            ReviewBottomBar(
                modifier = Modifier.constrainAs(reviewBottomBar) {
                    bottom.linkTo(parent.bottom)
                    centerHorizontallyTo(parent)
                },
                config = config.screens.review.bottomBar,
                bottomBarBackground = config.screens.review.backgroundColor,
                onUiAction = {},
                progressType = null,
                pagesCount = 2,
                pagesLimit = Int.MAX_VALUE,
            )
        }
    }
}
