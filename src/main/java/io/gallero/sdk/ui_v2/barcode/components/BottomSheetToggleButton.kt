/*
 * Draws a round icon button at the bottom center of a fixed-height strip, with a count badge over
 * the button's top-left corner whenever the count is above zero. The caller supplies the
 * badged-button config, which sets visibility and all four colors, plus a State<Int> for the count
 * and a click callback. Reading the State's value inside the body means a change of count redraws
 * the badge. Two previews show a one-digit and a two-digit count.
 */
package io.gallero.sdk.ui_v2.barcode.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.barcode.common.R
import io.gallero.sdk.ui_v2.barcode.configuration.MultipleScanningMode
import io.gallero.sdk.ui_v2.common.BadgedButton
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme

private val buttonSize = 66.dp
private val buttonBottomPadding = 40.dp
private val badgePaddingHorizontal = 6.5.dp
/**
 * Height of the whole strip: the 66 dp button plus 40 dp bottom padding leaves 24 dp of free space
 * above the button.
 */
val bottomSheetToggleButtonLayoutHeight = 130.dp

/**
 * Corners at 50 percent of the size give a pill shape that suits a badge wider than it is tall.
 */
private val OvalShape = RoundedCornerShape(50)

@Composable
fun BottomSheetToggleButton(
    modifier: Modifier = Modifier,
    config: BadgedButton,
    counter: State<Int>,
    onClick: () -> Unit,
) {
    // This outer box still takes its full height and width when the button is hidden.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(bottomSheetToggleButtonLayoutHeight)
            .padding(bottom = buttonBottomPadding),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Both children of this box stack at its top-left, so the badge overlaps the button's
        // corner rather than sitting beside it.
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.TopStart
        ) {
            if (config.visible) {
                // Clipping comes before the background so the press ripple is also cut to the
                // circle.
                IconButton(
                    onClick = { onClick() },
                    modifier = Modifier
                        .size(buttonSize)
                        .clip(CircleShape)
                        .background(config.backgroundColor.colorOrPalette(), CircleShape),
                ) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_bottom_sheet_toggle_icon),
                        contentDescription = null,
                        tint = config.foregroundColor.colorOrPalette()
                    )
                }
                // A count of zero or below shows no badge.
                if (counter.value > 0) {
                    // A single digit such as 7 gets a circle, while 33 gets the oval.
                    val badgeShape =
                        if (counter.value <= 9) CircleShape else OvalShape
                    // The padding is applied after the background, so the 6.5 dp on each side is
                    // filled with the badge color.
                    Box(
                        modifier = Modifier
                            .clip(badgeShape)
                            .background(config.badgeBackgroundColor.colorOrPalette(), badgeShape)
                            .padding(horizontal = badgePaddingHorizontal)
                            .align(Alignment.TopStart),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = counter.value.toString(),
                            color = config.badgeForegroundColor.colorOrPalette(),
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.h3
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
private fun BottomSheetToggleButtonPreview() {
    val listButton = MultipleScanningMode().sheet.listButton
    val state = remember { mutableStateOf(7) }
    BottomSheetToggleButton(config = listButton, counter = state, onClick = {})
}

@Preview
@Composable
private fun BottomSheetToggleButtonPreviewBigCount() {
    val listButton = MultipleScanningMode().sheet.listButton
    val state = remember { mutableStateOf(33) }
    BottomSheetToggleButton(config = listButton, counter = state, onClick = {})
}
