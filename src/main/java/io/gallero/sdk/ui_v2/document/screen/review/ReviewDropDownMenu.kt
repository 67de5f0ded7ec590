/*
 * Shows the review screen's "more" popup menu with two entries, reorder pages and delete all,
 * styled by a ReviewMorePopupMenu config. The caller owns visibility through a MutableState: the
 * menu reads it to decide whether to show, and both dismissal and item clicks set it to false.
 * Each item click then reports its ReviewUiAction through onUiAction. A private item composable
 * applies each entry's accessibility text and the visibility and colors of its icon and title.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.PopupMenuItem
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.ReviewMorePopupMenu
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

@Composable
internal fun ReviewDropDownMenu(
    modifier: Modifier = Modifier,
    config: ReviewMorePopupMenu,
    offset: Offset,
    expanded: MutableState<Boolean>,
    onUiAction: (ReviewUiAction) -> Unit
) {
    // The offset arrives in pixels and is converted to dp with the current density, because
    // DropdownMenu takes a DpOffset; for example x = 300px at density 2.0 becomes 150.dp.
    DropdownMenu(modifier = modifier
        .wrapContentSize()
        .background(config.backgroundColor.colorOrPalette())
        .clip(RoundedCornerShape(8.dp))
        .padding(3.dp),
        expanded = expanded.value,
        onDismissRequest = remember(expanded) { { expanded.value = false } },
        offset = DpOffset(with(LocalDensity.current) { offset.x.toDp() }, with(LocalDensity.current) { offset.y.toDp() })) {

        // The click lambda is remembered with expanded and onUiAction as keys, so the item keeps
        // the same callback until one of them changes.
        ReviewMorePopupItem(
            config = config.reorderPages,
            iconResId = R.drawable.ic_review_menu_reorder,
            onClick = remember(expanded, onUiAction) {
                {
                    // The menu closes before the action is dispatched.
                    expanded.value = false
                    onUiAction(ReviewUiAction.ToolbarMoreMenuReorder)
                }
            }
        )

        // Same close-then-dispatch order as reorder, sending the delete-all action.
        ReviewMorePopupItem(
            config = config.deleteAll,
            iconResId = R.drawable.ic_review_menu_delete,
            onClick = remember(expanded, onUiAction) {
                {
                    expanded.value = false
                    onUiAction(ReviewUiAction.ToolbarMoreMenuDeleteAll)
                }
            }
        )
    }
}

@Composable
private fun ReviewMorePopupItem(
    modifier: Modifier = Modifier,
    config: PopupMenuItem,
    @DrawableRes iconResId: Int,
    onClick: () -> Unit
) {
    // The item gets a content description and a button role, so a screen reader announces the
    // whole row as one button.
    val accessibilityString = config.accessibilityDescription.textValue()
    DropdownMenuItem(
        onClick = onClick,
        modifier = modifier.semantics {
            contentDescription = accessibilityString
            role = Role.Button
        }
    ) {
        // The icon's own description is null because the row's semantics already carry it. The
        // spacer is added only with the icon, so a title-only row has no leading gap.
        if (config.icon.visible) {
            Icon(
                painter = painterResource(iconResId),
                contentDescription = null,
                tint = config.icon.color.colorOrPalette()
            )
            Spacer(Modifier.width(12.dp))
        }

        // With both icon and title hidden, the item is an empty clickable row.
        if (config.title.visible) {
            Text(
                text = config.title.textValue(),
                modifier = Modifier,
                color = config.title.color.colorOrPalette(),
                style = LocalGalleroTheme.current.typography.subtitle3.withShadow(config.title)
            )
        }
    }
}


/**
 * The preview body is empty, so no menu is drawn.
 */
@Preview
@Composable
private fun ReviewDropDownMenuPreview() {
    GalleroDocumentPreview {
    }
}
