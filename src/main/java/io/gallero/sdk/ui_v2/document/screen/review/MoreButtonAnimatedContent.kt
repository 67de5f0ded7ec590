/*
 * Draws the review screen's top-bar overflow button, which toggles the shared toolbar menu flag
 * when clicked. While the view model reports progress, the button is dimmed and disabled. Its
 * measured height is written into a state it shares with the caller.
 */
package io.gallero.sdk.ui_v2.document.screen.review

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import io.gallero.sdk.ui_v2.common.theme.alphaDimIf
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.R

internal class MoreButtonAnimatedContent(
    private val viewModel: ReviewViewModel,
    private val moreButtonSize: MutableIntState,
    private val toolbarMenuShown: MutableState<Boolean>,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        val modifier: Modifier
        val tint: Color
        val enabled: Boolean

        // Any non-null progress value counts as in progress, and null means idle.
        val inProgress = viewModel.progressShowing.collectAsState().value != null

        val moreButtonAccessibilityString =
            viewModel.config.topBarMoreButton.accessibilityDescription.textValue()

        // The height is published in pixels on every layout pass, and the spoken label is set on
        // the button rather than on the icon.
        modifier = Modifier
            .onGloballyPositioned { moreButtonSize.intValue = it.size.height }
            .alphaDimIf(shouldDim = inProgress)
            .semantics { contentDescription = moreButtonAccessibilityString }

        enabled = !inProgress
        tint = viewModel.config.topBarMoreButton.color.colorOrPalette()

        // Each click flips the flag, so a second click hides the menu again.
        IconButton(
            onClick = { toolbarMenuShown.value = !toolbarMenuShown.value },
            modifier = modifier,
            enabled = enabled,
        ) {
            Icon(
                painter = painterResource(R.drawable.more_vert_24px),
                contentDescription = "",
                tint = tint
            )
        }
    }
}
