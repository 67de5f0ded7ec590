/*
 * Renders a rounded, full-width alert dialog from a GalleroAlertDialog configuration. GalleroAlert
 * hands a padded top zone with the title and subtitle, and a bottom button zone, to
 * DialogSkeleton. DialogSkeleton draws the divider and the bottom zone only when the ok or cancel
 * button is visible. The bottom zone is either a stacked three-button column or a side-by-side
 * two-button row, depending on whether the action button is visible. Semantics traversal indices
 * make screen readers read the title, then the subtitle, then the buttons in their on-screen
 * order.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.focused
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.Constants
import io.gallero.sdk.ui_v2.common.GalleroAlertDialog
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * Longer text is cut off with an ellipsis once these line counts are reached.
 */
private const val dialogSubtitleMaxLines = 5
private const val dialogTitleMaxLines = 2

private val dialogPadding = 16.dp
/**
 * This minimum applies to the whole bottom zone, including 16dp padding on each side, so the
 * buttons' area is at least 72 - 32 = 40dp tall.
 */
private val bottomZoneHeight = 72.dp
private val bottomZoneDividerHeight = 1.dp
private val titleSubtitleSpacer = 6.dp
private val buttonSpacer = 8.dp
private val buttonHeight = 48.dp

private val roundedCornersShape = RoundedCornerShape(Constants.Ui.defaultCornerRadius)

@Composable
fun GalleroAlert(
        modifier: Modifier = Modifier.fillMaxWidth(),
        config: GalleroAlertDialog,
        okClick: () -> Unit,
        actionClick: () -> Unit = { },
        cancelClick: () -> Unit
) {
    // fillMaxWidth is appended again so the dialog still spans the full width when a caller passes
    // a modifier that replaces the default.
    val actualModifier = modifier.fillMaxWidth()
    val okButton = config.okButton
    val cancelButton = config.cancelButton

    // Each zone is passed as a lambda so that DialogSkeleton can supply the padded, full-width
    // modifier for it.
    DialogSkeleton(
            modifier = actualModifier,
            cancelButton = cancelButton,
            okButton = okButton,
            topContent = { TopSection(it, config) },
            bottomContent = { ButtonsSection(it, config, okClick, actionClick, cancelClick) },
            dividerColor = config.dividerColor
    )
}

@Composable
private fun ButtonsSection(
        modifier: Modifier,
        config: GalleroAlertDialog,
        okClick: () -> Unit,
        actionClick: () -> Unit,
        cancelClick: () -> Unit
) {
    // Only the action button's visibility chooses the layout; the visibility of ok and cancel is
    // not checked here.
    if (config.actionButton.visible) {
        ThreeButtonsSection(modifier, config, okClick, actionClick, cancelClick)
    } else {
        TwoButtonsSection(modifier, config, okClick, cancelClick)
    }
}

@Composable
private fun ThreeButtonsSection(
        modifier: Modifier,
        config: GalleroAlertDialog,
        okClick: () -> Unit,
        actionClick: () -> Unit,
        cancelClick: () -> Unit
) {
    // Worked height: 3 buttons × 48dp + 2 spacers × 8dp = 160dp, plus 32dp of padding, gives
    // 192dp, so the 72dp minimum has no effect in this layout.
    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val okButtonModifier = Modifier
                .fillMaxWidth()
                .height(buttonHeight)
                .semantics(mergeDescendants = false) {
                    // The indices 0.3, 0.4 and 0.5 come after the title (0) and subtitle (0.1), so
                    // accessibility traversal goes from top to bottom: ok, action, cancel.
                    traversalIndex = 0.3f
                }
        GalleroButton(
                modifier = okButtonModifier,
                config = config.okButton,
                onClick = okClick
        )
        Spacer(modifier = Modifier.height(buttonSpacer))

        val actionButtonModifier = Modifier
                .fillMaxWidth()
                .height(buttonHeight)
                .semantics(mergeDescendants = false) {
                    traversalIndex = 0.4f
                }
        GalleroButton(
                modifier = actionButtonModifier,
                config = config.actionButton,
                onClick = actionClick
        )
        Spacer(modifier = Modifier.height(buttonSpacer))

        val cancelButtonModifier = Modifier
                .fillMaxWidth()
                .height(buttonHeight)
                .semantics(mergeDescendants = false) {
                    traversalIndex = 0.5f
                }
        GalleroButton(
                modifier = cancelButtonModifier,
                config = config.cancelButton,
                onClick = cancelClick
        )
    }
}

@Composable
private fun TwoButtonsSection(
        modifier: Modifier,
        config: GalleroAlertDialog,
        submitClick: () -> Unit,
        closeClick: () -> Unit
) {
    // Worked height: one 48dp row plus 32dp of padding gives 80dp, which is already above the 72dp
    // minimum.
    Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
    ) {

        // weight(1f) on both buttons splits the width left after the spacer evenly: for 288dp of
        // inner width, 288 - 8 = 280dp, so each button gets 140dp.
        val cancelButtonModifier = Modifier
                .weight(1f)
                .height(buttonHeight)
                .semantics(mergeDescendants = false) {
                    // Here cancel comes first both on screen and in traversal (0.3 before ok at
                    // 0.4), whereas the three-button layout reads ok first.
                    traversalIndex = 0.3f
                }
        GalleroButton(
                config = config.cancelButton,
                modifier = cancelButtonModifier,
                onClick = closeClick
        )

        Spacer(modifier = Modifier.width(buttonSpacer))

        val okButtonModifier = Modifier
                .weight(1f)
                .height(buttonHeight)
                .semantics(mergeDescendants = false) {
                    traversalIndex = 0.4f
                }
        GalleroButton(
                config = config.okButton,
                modifier = okButtonModifier,
                onClick = submitClick
        )
    }
}

@Composable
private fun TopSection(modifier: Modifier, config: GalleroAlertDialog) {
    Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A hidden title emits no Text, but the spacer below is still placed.
        if (config.title.visible) {
            val titleText = config.title.textValue()
            val titleModifier = Modifier.semantics(mergeDescendants = false) {
                traversalIndex = 0f
                // Marks the title node as focused in the semantics tree, alongside the lowest
                // traversal index, so accessibility services treat it as the starting point.
                focused = true
                // The description is the full string, not the ellipsized text shown on screen
                // after two lines.
                contentDescription = titleText
            }
            Text(
                    text = titleText,
                    modifier = titleModifier,
                    color = config.title.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = dialogTitleMaxLines,
                    style = LocalGalleroTheme.current.typography.subtitle2
                            .withShadow(config.title),
            )
        }

        // The spacer is unconditional, so a 6dp gap remains even when the title, the subtitle or
        // both are hidden.
        Spacer(modifier = Modifier.height(titleSubtitleSpacer))

        if (config.subtitle.visible) {
            val subtitleText = config.subtitle.textValue()
            val subtitleModifier = Modifier.semantics(mergeDescendants = false) {
                traversalIndex = 0.1f
                contentDescription = subtitleText
            }
            Text(
                    text = subtitleText,
                    modifier = subtitleModifier,
                    color = config.subtitle.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = dialogSubtitleMaxLines,
                    style = LocalGalleroTheme.current.typography.body2
                            .withShadow(config.subtitle),
            )
        }
    }
}

@Composable
private fun DialogSkeleton(
        modifier: Modifier = Modifier,
        cancelButton: ButtonConfiguration,
        okButton: ButtonConfiguration,
        topContent: @Composable (modifier: Modifier) -> Unit,
        bottomContent: @Composable (modifier: Modifier) -> Unit,
        dividerColor: GalleroColor,
) {
    // Clipping only rounds the children; the column itself has no background, so the divider and
    // button backgrounds are cut at the corners.
    Column(
            modifier = modifier
                    .clip(roundedCornersShape),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {

        // Top zone
        val topModifier = Modifier
                .fillMaxWidth()
                .padding(dialogPadding)
        // The top zone is always emitted; with both texts hidden it is still the 6dp spacer plus
        // 32dp of padding, which is 38dp tall.
        topContent.invoke(topModifier)

        // Bottom zone
        if (cancelButton.visible || okButton.visible) {
            // Horizontal divider
            Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .height(bottomZoneDividerHeight)
                    .background(dividerColor.colorOrPalette()))

            // Bottom content
            val bottomModifier = Modifier
                    .heightIn(min = bottomZoneHeight)
                    .fillMaxWidth()
                    .padding(dialogPadding)
            // This runs only when ok or cancel is visible, so a dialog whose only visible button
            // is the action button shows no divider and no buttons.
            bottomContent.invoke(bottomModifier)
        }
    }
}

/**
 * Each access builds a new instance, so the previews do not share it. The three-button
 * layout needs actionButton.visible = true.
 */
private val dialogConfig get() = GalleroAlertDialog.default().apply {
    this.title.text = "Alert title?"
    this.okButton.text = "Yes, alert title"
    this.actionButton.apply {
        visible = true
        text = "Alert and rofl, lol"
        foreground.color = GalleroColor(Color.Black)
    }
    this.cancelButton.apply {
        text = "Cancel"
        visible = true
        foreground.color = GalleroColor(Color.Black)
    }
}

@Composable
@Preview
private fun PreviewThreeButtonAlert() {
    // actionClick falls back to its empty default, and the three-button column is used because
    // dialogConfig makes the action button visible.
    GalleroAlert(config = dialogConfig, okClick = {}, cancelClick = {})
}

@Composable
@Preview
private fun PreviewTwoButtonAlert() {
    // apply changes the instance returned by dialogConfig in place; each access builds a
    // new one, so actionButton.visible = false affects only this preview.
    val dialog = dialogConfig.apply {
        actionButton.visible = false
    }
    GalleroAlert(config = dialog, okClick = {}, cancelClick = {})
}
