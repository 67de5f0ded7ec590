/*
 * Lays out the top bar of an introduction dialog inside a BoxWithConstraints: an optional centered
 * title and an end-aligned done button that calls the dismiss callback. Each element records its
 * rendered width in remembered state through onGloballyPositioned. The title's maximum width and
 * horizontal offset are derived from those widths. Because those state writes trigger
 * recomposition, the layout corrects itself once both elements have been measured.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.components.GalleroButton
import io.gallero.sdk.ui_v2.common.components.GalleroResponsiveText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.IntroductionScreenConfiguration

/**
 * Invoke only from a BoxWithConstraints, since it relies on that scope's maxWidth and align.
 */
internal class IntroductionDialogBoxContent(
    private val config: IntroductionScreenConfiguration,
    private val onIntroDialogDismiss: () -> Unit
) {
    @Composable
    operator fun invoke(
        boxWithConstraintsScope: BoxWithConstraintsScope,
    ) {
        // The upper width bound of the enclosing box is the basis for both the title's width cap
        // and its centering shift.
        val maxWidth = boxWithConstraintsScope.maxWidth
        // Converts measured pixel sizes into dp, so they can be mixed with maxWidth.
        val density = LocalDensity.current
        // Both widths start at 0.dp, so the first pass lays out the title as if the button took no
        // space.
        var buttonWidth by remember { mutableStateOf(0.dp) }
        var titleWidth by remember { mutableStateOf(0.dp) }
        if (config.title.visible) {
            // The title is capped at maxWidth minus buttonWidth minus 8dp. It is shifted left only
            // when its centered right edge would come within 8dp of the button. For example, with
            // maxWidth 360, button 100 and title 200: the title starts centered at 80..280, the
            // shift is 8+100-80 = 28, and the title ends at 252, leaving 8dp before the button at
            // 260.
            with(boxWithConstraintsScope) {

                // Title with measured width
                GalleroResponsiveText(
                    modifier = Modifier
                        .widthIn(max = maxWidth - buttonWidth - 8.dp)
                        .align(Alignment.Center)
                        .onGloballyPositioned { coordinates ->
                            titleWidth = with(density) { coordinates.size.width.toDp() }
                        }
                        .offset(x = -maxOf(0.dp, (8.dp + buttonWidth - (maxWidth - titleWidth) / 2)), y = 0.dp),
                    text = config.title.textValue(),
                    color = config.title.color.colorOrPalette(),
                    textAlign = TextAlign.Center,
                    style = LocalGalleroTheme.current.typography.h3.withShadow(config.title),
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // The button is drawn even when the title is hidden. It is capped at 110dp with 4dp
        // horizontal padding, and keeps Material's default top and bottom padding.
        GalleroButton(
            modifier = with(boxWithConstraintsScope) {
                Modifier
                    .align(Alignment.CenterEnd)
                    .widthIn(max = 110.dp)
                    .align(Alignment.CenterEnd)
                    .onGloballyPositioned { coordinates ->
                        buttonWidth = with(density) { coordinates.size.width.toDp() }
                    }
            },
            config = config.topBarDoneButton,
            onClick = onIntroDialogDismiss,
            contentPadding = PaddingValues(
                start = 4.dp,
                top = ButtonDefaults.ContentPadding.calculateTopPadding(),
                bottom = ButtonDefaults.ContentPadding.calculateBottomPadding(),
                end = 4.dp
            )
        )
    }
}
