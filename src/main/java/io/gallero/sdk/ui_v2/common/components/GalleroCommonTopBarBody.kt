package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode

/**
 * Composable that displays the body of a common top bar.
 *
 * @param config The configuration for the top bar.
 * @param modifier The modifier to apply to the top bar.
 * @param navButtonEnabled Whether the navigation button is enabled.
 * @param navBackIcon The icon for the navigation button.
 * @param titleHorizontalArrangement The horizontal arrangement for the title.
 * @param goBack Callback for navigating back.
 * @param actions Composable content for additional actions.
 */
internal class GalleroCommonTopBarBody(
    private val config: TopBarConfiguration,
    private val modifier: Modifier,
    private val navButtonEnabled: Boolean,
    private val titleHorizontalArrangement: Arrangement.Horizontal,
    private val goBack: () -> Unit,
    private val navBackIcon: Painter,
    private val actions: @Composable RowScope.() -> Unit,
) {

    /**
     * Calling an instance renders the bar from the values captured at construction.
     */
    @Composable
    operator fun invoke() {
        // Only TopBarMode.HIDDEN skips the content. Every other mode is passed on to TopBarContent
        // unchanged.
        if (config.mode != TopBarMode.HIDDEN)
            // Title, background colour and cancel button come from config. The enabled flag,
            // arrangement, icon and callbacks are supplied separately by the caller.
            TopBarContent(
                modifier = modifier,
                topBarMode = config.mode,
                cancelButtonEnabled = navButtonEnabled,
                cancelButton = config.cancelButton,
                title = config.title,
                titleHorizontalArrangement = titleHorizontalArrangement,
                backgroundColor = config.backgroundColor,
                goBack = goBack,
                navBackIcon = navBackIcon,
                actions = actions
            )
        else
            // a hidden top bar still emits an empty zero-height element
            Box(
                modifier = Modifier
                    .height(0.dp)
            )
    }
}
