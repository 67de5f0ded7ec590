package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StatusBarMode
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.TopBarConfiguration
import io.gallero.sdk.ui_v2.common.TopBarMode
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

private val closeButtonIconTotalWidth = 64.dp

private val closeButtonTextTotalWidth = 120.dp

/**
 * This default applies whenever no value is provided higher up the composition.
 */
val LocalGalleroTopBarConfiguration: ProvidableCompositionLocal<GalleroTopBarConfiguration> =
    compositionLocalOf<GalleroTopBarConfiguration> { GalleroTopBarConfiguration() }

/**
 * Each read builds a new object, so the previews below can mutate its nested fields in place.
 */
private val topBarDefaultConfig get() = TopBarConfiguration(
    title = StyledText(true, "Scan Item", GalleroColor(Color.Green), false),
    mode = TopBarMode.SOLID,
    statusBarMode = StatusBarMode.DARK,
    backgroundColor = GalleroColor(Color.Red),
    cancelButton = ButtonConfiguration(
        visible = true,
        text = "Abbrechen",
        background = BackgroundStyle().apply {
            strokeWidth = 0.0
            fillColor = GalleroColor(Color.Transparent)
        },
        foreground = ForegroundStyle(true, GalleroColor(Color.Green), false),
    )
)

/**
 * Composable function to construct a customizable top app bar with styled text.
 *
 * Example usage:
 *
 * ```kotlin
 * GalleroDynamicTopBar(
 *     title = StyledText(visible = true, text = "Scan Item"),
 *     titleHorizontalArrangement = Arrangement.Center,
 *     goBack = { onBackPressed() }
 * ) {
 * // actions block
 * }
 * ```
 *
 * @param modifier The modifier to apply to this layout
 * @param title Defines the top bar title, customized using [StyledText] object.
 * @param titleHorizontalArrangement Horizontal arrangement of the content within the title.
 * @param mode Determines the mode of top bar (SOLID, GRADIENT or HIDDEN).
 * @param backgroundColor Background color of the top bar.
 * @param cancelButtonEnabled Boolean value representing the clickable state of the cancel button.
 * @param cancelButton Customization data for the cancel button.
 * @param goBack Callback to execute when the cancel button is clicked.
 * @param navBackIcon Painter object for the navigation icon in the top bar.
 * @param actions Composable for displaying additional icons or buttons in the top bar.
 */
@Composable
fun GalleroDynamicTopBar(
    modifier: Modifier = Modifier,
    title: StyledText = StyledText(
        visible = false,
        text = "Scan Item",
        color = GalleroColor("?sbColorOnPrimary", false)
    ),
    titleHorizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    mode: TopBarMode = TopBarMode.SOLID,
    backgroundColor: GalleroColor = GalleroColor("?sbColorPrimary", false),
    cancelButtonEnabled: Boolean = true,
    cancelButton: ButtonConfiguration = ButtonConfiguration(
        text = "Cancel",
        background = BackgroundStyle(
            GalleroColor("#00000000", false),
            GalleroColor("#00000000", false),
            0.0
        ),
        foreground = ForegroundStyle(iconVisible = true, color = GalleroColor("?sbColorOnPrimary", false))
    ),
    goBack: () -> Unit,
    navBackIcon: Painter = painterResource(id = R.drawable.close_24px),
    actions: (@Composable RowScope.() -> Unit)? = null
) {
    // Full content alpha is provided so that content inside the bar is not drawn with a reduced
    // alpha inherited from the surrounding composition.
    CompositionLocalProvider(
        LocalContentAlpha provides 1.0f
    ) {
        // Only HIDDEN skips the bar. SOLID and GRADIENT both go through TopBarContent, which picks
        // the background from the mode.
        if (mode != TopBarMode.HIDDEN) {
            TopBarContent(
                modifier = modifier,
                topBarMode = mode,
                cancelButtonEnabled = cancelButtonEnabled,
                cancelButton = cancelButton,
                title = title,
                titleHorizontalArrangement = titleHorizontalArrangement,
                backgroundColor = backgroundColor,
                goBack = goBack,
                navBackIcon = navBackIcon,
                actions = actions
            )
        } else {
            // HIDDEN emits a zero-height box, so the bar takes up no vertical space. The status
            // bar is handled separately by GalleroCommonTopBar.
            Box(modifier = Modifier.height(0.dp))
        }
    }
}

/**
 * Composable function that constructs the content of the top app bar.
 *
 * @param modifier Modifier for the top bar.
 * @param title Defines the top bar title as a [StyledText].
 * @param topBarMode Mode of the top bar.
 * @param titleHorizontalArrangement Horizontal arrangement within the title.
 * @param backgroundColor Background color for the top bar.
 * @param goBack Lambda function for the action triggered by clicking the cancel button.
 * @param cancelButtonEnabled Controls whether the cancel button is enabled.
 * @param cancelButton Configuration for the cancel button.
 * @param navBackIcon The Painter object for the navigation back icon.
 * @param actions Composable block for any additional actions/icons in the top bar.
 */
@Composable
fun TopBarContent(
    modifier: Modifier,
    topBarMode: TopBarMode,
    cancelButtonEnabled: Boolean = true,
    cancelButton: ButtonConfiguration?,
    title: StyledText,
    titleHorizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    backgroundColor: GalleroColor,
    goBack: () -> Unit,
    navBackIcon: Painter,
    actions: (@Composable RowScope.() -> Unit)?
) {
    // This is a var because GRADIENT mode swaps it for Color.Transparent once the brush has used
    // the original value. The other modes pass the resolved color straight to TopAppBar.
    var topBarBackground = backgroundColor.colorOrPalette()
    val topBarModifier = when (topBarMode) {
        TopBarMode.SOLID -> Modifier
        // This branch is reached only when TopBarContent is called directly, because
        // GalleroDynamicTopBar filters HIDDEN out first. A direct call with HIDDEN draws the bar
        // exactly like SOLID.
        TopBarMode.HIDDEN -> Modifier
        TopBarMode.GRADIENT -> {
            // The gradient fades the background color out, so the bar itself stays transparent
            val gradientModifier = Modifier.background(
                brush = Brush.verticalGradient(
                    listOf(
                        topBarBackground,
                        Color.Transparent
                    )
                )
            )
            // This must run after the gradient is built. The brush has already captured the
            // configured color, and the reassignment only clears the TopAppBar's own fill.
            // Reversing the order would fade from transparent to transparent.
            topBarBackground = Color.Transparent
            gradientModifier
        }
    }
    // The bar never gets shorter than 56dp. The inner row enforces the same minimum, so a taller
    // title style can only make the bar grow.
    TopAppBar(
        modifier = modifier
            .then(topBarModifier)
            .heightIn(min = 56.dp),
        backgroundColor = topBarBackground,
        elevation = 0.dp,
        contentPadding = getSaveAreaPadding(top = false)
    ) {
        Column {
            Row(
                modifier = Modifier
                    .heightIn(min = 56.dp)
                    .padding(horizontal = 4.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A null cancelButton draws no button and no spacer, so the title starts right
                // after the 4dp row padding.
                cancelButton?.let {
                    if (cancelButton.visible) {
                        // The icon variant is followed by a 4dp gap and the text variant by a 12dp
                        // gap. Changing one does not change the other.
                        if (cancelButton.foreground.iconVisible) {
                            // TopAppBar's content scope can lower LocalContentAlpha again, so full
                            // opacity is provided here once more. Without it, the icon would not
                            // match the configured foreground color.
                            CompositionLocalProvider(
                                LocalContentAlpha provides 1.0f
                            ) {
                                TopBarCancelButton(
                                    goBack,
                                    cancelButtonEnabled,
                                    cancelButton,
                                    navBackIcon
                                )()
                            }
                            Spacer(modifier = Modifier.width(4.dp))
                        } else {
                            // The text button is capped at 120dp only when a non-blank title is
                            // shown, which keeps room for the title. For example, a 360dp bar
                            // minus 8dp of row padding, a 120dp button, a 12dp spacer and a 68dp
                            // actions row leaves at least 152dp for the title. With no title, the
                            // button takes its natural width.
                            val buttonModifier =
                                if (title.visible && title.text.isNotBlank()) {
                                    Modifier
                                        .widthIn(max = closeButtonTextTotalWidth)
                                } else {
                                    Modifier
                                }
                            GalleroButton(
                                modifier = Modifier
                                    .then(buttonModifier),
                                config = cancelButton,
                                enabled = cancelButtonEnabled,
                                onClick = goBack,
                                textStyle = LocalGalleroTheme.current.typography.h3
                            )
                            Spacer(modifier = Modifier.width(12.dp))
                        }
                    }
                }
                // weight(1f) gives the title row all the width the cancel button and actions leave
                // over. A long title therefore ellipsizes instead of pushing the actions off the
                // bar. titleHorizontalArrangement applies inside this leftover space, so Center
                // centers between the button and the actions, not across the whole bar.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = titleHorizontalArrangement
                ) {
                    // When the title is hidden, the weighted row still takes up the space, so the
                    // actions stay pinned to the end.
                    if (title.visible) {
                        Text(
                            text = title.textValue(),
                            color = title.color.colorOrPalette(),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = LocalGalleroTheme.current.typography.h1.withShadow(title)
                        )
                    }
                }
                if (actions != null) {
                    // The actions row is never narrower than 68dp. Its children are aligned to the
                    // end, so a single small icon sits against the trailing edge.
                    Row(
                        modifier = Modifier
                            .sizeIn(minWidth = 68.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.End
                    ) {
                        actions()
                    }
                }
            }
        }
    }
}

/**
 * A Composable Function that creates a top bar for the application, wrapped in a system bar
 * that is set up according to the provided configuration.
 *
 * @param config The configuration object for the top bar. Encompasses info like title text, cancel button data,
 * status bar mode, and top bar's background color.
 * @param modifier A Modifier to allow changes to the top bar's layout and style.
 * @param titleHorizontalArrangement Specifies the horizontal alignment of the title text.
 * Anchors the title to the start by default.
 * @param goBack Callback function executed when the cancel button is clicked.
 * @param navBackIcon The icon that will be used for 'navigate back' button in the top bar.
 * Uses a close icon by default.
 * @param navButtonEnabled Whether the navigation button is enabled or not.
 * Set as true by default.
 * @param actions An optional composable lambda containing additional action items (like icons or buttons)
 * located at the end of the top bar layout.
 */
@Composable
fun GalleroCommonTopBar(
    modifier: Modifier = Modifier,
    config: TopBarConfiguration,
    titleHorizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    goBack: () -> Unit,
    navBackIcon: Painter = painterResource(id = R.drawable.close_24px),
    navButtonEnabled: Boolean = true,
    actions: (@Composable RowScope.() -> Unit)? = null
) {
    CompositionLocalProvider(
        LocalContentAlpha provides 1.0f
    ) {
        // Dark status bar icons are used only for StatusBarMode.DARK, and the status bar is hidden
        // only for HIDDEN. Every other mode shows the bar with light icons.
        GalleroSystemBar(
            systemBarColor = Color.Transparent,
            statusBarDarkIcons = config.statusBarMode == StatusBarMode.DARK,
            isStatusBarVisible = config.statusBarMode != StatusBarMode.HIDDEN
        ) {
            GalleroDynamicTopBar(
                modifier = modifier,
                title = config.title,
                titleHorizontalArrangement = titleHorizontalArrangement,
                mode = config.mode,
                backgroundColor = config.backgroundColor,
                cancelButtonEnabled = navButtonEnabled,
                cancelButton = config.cancelButton,
                goBack = goBack,
                navBackIcon = navBackIcon,
                actions = actions
            )
        }
    }
}

@Composable
@Preview(showBackground = true)
private fun TopBarPreview() {
    // Each read of topBarDefaultConfig returns a new object, so the assignments below change it
    // for this preview only.
    val textConfig = topBarDefaultConfig
    textConfig.cancelButton.foreground.color = GalleroColor(Color.White)
    GalleroCommonTopBar(
        config = textConfig,
        modifier = Modifier,
        titleHorizontalArrangement = Arrangement.Start,
        goBack = { },
        navButtonEnabled = false,
        actions = {
            Icon(painter = painterResource(id = R.drawable.close_24px), contentDescription = null)
        }
    )
}

@Composable
@Preview(showBackground = true)
private fun TopBarPreviewNoIcon() {
    val textConfig = topBarDefaultConfig
    textConfig.cancelButton.foreground.iconVisible = false
    textConfig.cancelButton.text = "Cancel"
    textConfig.cancelButton.foreground.color = GalleroColor(Color.White)
    GalleroCommonTopBar(
        config = textConfig,
        modifier = Modifier,
        titleHorizontalArrangement = Arrangement.Start,
        goBack = { },
        navButtonEnabled = false
    )
}

@Composable
@Preview(showBackground = true)
private fun TopBarPreviewNoIconNoTitle() {
    val textConfig = topBarDefaultConfig
    textConfig.cancelButton.foreground.iconVisible = false
    textConfig.title.text = ""
    GalleroCommonTopBar(
        config = textConfig,
        modifier = Modifier,
        titleHorizontalArrangement = Arrangement.Start,
        goBack = { },
        navButtonEnabled = false
    )
}

@Composable
@Preview(showBackground = true)
private fun TopBarPreviewTitleNoButton() {
    val textConfig = topBarDefaultConfig
    textConfig.cancelButton.visible = false
    textConfig.title.text = "Tittle"
    GalleroCommonTopBar(
        config = textConfig,
        modifier = Modifier,
        titleHorizontalArrangement = Arrangement.Center,
        goBack = { },
        navButtonEnabled = false
    )
}

@Composable
@Preview(showBackground = true)
private fun TopBarPreviewTitleButton() {
    val textConfig = topBarDefaultConfig
    textConfig.cancelButton.visible = true
    textConfig.cancelButton.text = "Cancel"
    textConfig.title.text = "Tittle"
    GalleroCommonTopBar(
        config = textConfig,
        modifier = Modifier,
        titleHorizontalArrangement = Arrangement.Center,
        goBack = { },
        navButtonEnabled = false
    )
}

@Composable
@Preview(showBackground = true)
private fun TopBarPreviewNoCloseButton() {
    val textConfig = topBarDefaultConfig
    textConfig.cancelButton.visible = false
    GalleroCommonTopBar(
        config = textConfig,
        modifier = Modifier,
        titleHorizontalArrangement = Arrangement.Start,
        goBack = { }
    )
}
