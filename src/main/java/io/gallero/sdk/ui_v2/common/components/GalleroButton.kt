/*
 * Renders configurable Material buttons in Compose: a general button with a title and a trailing
 * icon, and a bar button that stacks an icon above a title and can show a progress spinner. Both
 * public entry points turn their configuration into arguments for GalleroButtonAppearance, which
 * drops the button when it is not visible. It also picks a Text, Outlined or Shape style from the
 * background's fill, stroke color and stroke width, derives colors, elevation and border, and
 * hosts the content inside a Material Button. The private content composables lay out the inside
 * and dim their own icons and text when disabled. Two previews show each style enabled and
 * disabled.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.BarButtonConfiguration
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * General button. The foreground color of the configuration becomes the Button content color, and
 * body1 is the default text style. The same enabled flag goes to both the appearance and the
 * content, so the container colors and the icon tint dim together.
 */
@Composable
fun GalleroButton(
    modifier: Modifier = Modifier,
    config: ButtonConfiguration,
    iconPainter: Painter? = null,
    iconVector: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    onClick: () -> Unit,
    textStyle: TextStyle = LocalGalleroTheme.current.typography.body1,
    testTag: String = "BUTTON",
) = GalleroButtonAppearance(
    modifier = modifier,
    background = config.background,
    accessibilityString = config.accessibilityDescription.textValue(),
    testTag = testTag,
    contentColor = config.foreground.color,
    visible = config.visible,
    onClick = onClick,
    enabled = enabled,
    contentPadding = contentPadding,
    content = {
        DefaultButtonContent(
            config = config,
            textStyle = textStyle,
            iconPainter = iconPainter,
            iconVector = iconVector,
            enabled = enabled,
        )
    },
)

/**
 * Bar button with an icon over a title. showProgress goes to the appearance, which keeps the
 * Button enabled and ignores clicks, and to the content, which swaps the icon or hides the title
 * behind a spinner. The default padding is 8dp on every side and the default text style is
 * caption2.
 */
@Composable
fun GalleroBarButton(
    modifier: Modifier = Modifier,
    config: BarButtonConfiguration,
    iconPainter: Painter? = null,
    iconVector: ImageVector? = null,
    enabled: Boolean = true,
    contentPadding: PaddingValues = PaddingValues(8.dp),
    onClick: () -> Unit,
    textStyle: TextStyle = LocalGalleroTheme.current.typography.caption2,
    showProgress: Boolean = false,
    testTag: String = "BUTTON",
) = GalleroButtonAppearance(
    modifier = modifier,
    background = config.background,
    accessibilityString = config.accessibilityDescription.textValue(),
    testTag = testTag,
    contentColor = GalleroColor(Color.White), // BarButtonContent applies config.icon.color and config.title.color itself
    visible = config.visible,
    onClick = onClick,
    enabled = enabled,
    showProgress = showProgress,
    contentPadding = contentPadding,
    content = {
        BarButtonContent(
            config = config,
            textStyle = textStyle,
            iconPainter = iconPainter,
            iconVector = iconVector,
            enabled = enabled,
            showProgress = showProgress,
        )
    },
)

/**
 * Shared shell for both button kinds. It maps a BackgroundStyle onto one of three visual types,
 * then builds the Material Button's colors, elevation, border and semantics around the caller's
 * content lambda.
 */
@Composable
fun GalleroButtonAppearance(
    modifier: Modifier,
    background: BackgroundStyle,
    accessibilityString: String?,
    testTag: String?,
    contentColor: GalleroColor,
    visible: Boolean,
    onClick: () -> Unit,
    enabled: Boolean,
    showProgress: Boolean = false,
    contentPadding: PaddingValues = ButtonDefaults.ContentPadding,
    content: @Composable () -> Unit,
) {
    // An invisible button emits nothing at all, so it takes no layout space and adds no semantics
    // node.
    if (!visible) {
        return
    }
    val fillColor = background.fillColor
    val isFillColorTransparent = fillColor.isTransparent()
    val isStrokeColorTransparent = background.strokeColor.isTransparent()
    // remember is keyed on fill and stroke transparency and stroke width, so a later change to
    // fill, stroke color or stroke width recomputes the type along with colors and border.
    val type = remember(isFillColorTransparent, isStrokeColorTransparent, background.strokeWidth) {
        when {
            // Text style needs a transparent fill and also a stroke that cannot show, either
            // because its color is transparent or its width is zero. For example, a transparent
            // fill with a gray stroke of width 1.5 does not match here and falls through to
            // Outlined.
            isFillColorTransparent && (isStrokeColorTransparent || background.strokeWidth == 0.0) -> GalleroButtonType.Text
            // Any positive stroke width selects Outlined once the fill is opaque, even when the
            // stroke color is transparent. In that case the border branch below yields null. A red
            // fill with width 0 lands in Shape.
            background.strokeWidth > 0.0 -> GalleroButtonType.Outlined
            else -> GalleroButtonType.Shape
        }
    }
    // The content color is resolved once and reused for the enabled and disabled content colors of
    // both color sets.
    val contentColorValue = contentColor.colorOrPalette()

    val colors = when (type) {
        // Shape and Outlined share filled colors. The disabled alpha is multiplied by the color's
        // own alpha rather than replacing it, so a fill at alpha 0.5 becomes 0.5 × 0.38 = 0.19
        // with Material's ContentAlpha.disabled.
        GalleroButtonType.Shape, GalleroButtonType.Outlined -> ButtonDefaults.buttonColors(
            backgroundColor = background.fillColor.colorOrPalette(),
            contentColor = contentColorValue,
            disabledBackgroundColor = background.fillColor.colorOrPalette()
                .copy(alpha = ContentAlpha.disabled * background.fillColor.colorOrPalette().alpha),
            disabledContentColor = contentColorValue.copy(alpha = ContentAlpha.disabled * contentColorValue.alpha),
        )
        // The Text type forces a transparent container. The disabled background is left at the
        // textButtonColors default.
        GalleroButtonType.Text -> ButtonDefaults.textButtonColors(
            backgroundColor = Color.Transparent,
            contentColor = contentColorValue,
            disabledContentColor = contentColorValue.copy(alpha = ContentAlpha.disabled * contentColorValue.alpha),
        )
    }
    // mergeDescendants is false, so the title and icon keep their own semantics nodes rather than
    // being folded into the button.
    val buttonModifier = modifier.semantics(mergeDescendants = false) {
        // The content description and the Button role are set only when an accessibility string
        // exists. Without one, the node carries just the test tag.
        accessibilityString?.let {
            contentDescription = accessibilityString
            role = Role.Button
        }
        // A null tag falls back to the same "BUTTON" default the public entry points use, and
        // testTagsAsResourceId exposes the tag as a resource id to UI test tooling.
        this.testTag = testTag ?: "BUTTON"
        testTagsAsResourceId = true
    }

    // While progress is shown, the Button stays enabled even if the caller passed enabled = false,
    // so it keeps its enabled colors. The onClick guard below then swallows every tap. For
    // example, enabled = false with showProgress = true gives an enabled-looking button that does
    // nothing.
    val semanticEnabled = enabled || showProgress
    Button(
        onClick = {
            if (!showProgress) onClick()
        },
        modifier = buttonModifier,
        enabled = semanticEnabled,
        elevation = when (type) {
            // Only the filled Shape style lifts when pressed, from 0dp to 2dp. Outlined and Text
            // stay at 0dp in every state, so they never cast a shadow.
            GalleroButtonType.Shape -> ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 2.dp,
            )
            else -> ButtonDefaults.elevation(
                defaultElevation = 0.dp,
                pressedElevation = 0.dp,
                hoveredElevation = 0.dp,
                focusedElevation = 0.dp,
            )
        },
        shape = RoundedCornerShape(8.dp),
        border = when (type) {
            // The border dimming below follows the caller's enabled flag, not semanticEnabled.
            GalleroButtonType.Outlined -> {
                // The stroke width in the configuration is a Double taken directly as dp, so 1.5
                // becomes a 1.5dp border.
                if (!isStrokeColorTransparent) {
                    val strokeColor = background.strokeColor.colorOrPalette()
                    BorderStroke(
                        background.strokeWidth.dp,
                        if (enabled) strokeColor else strokeColor.copy(alpha = ContentAlpha.disabled * strokeColor.alpha),
                    )
                } else {
                    // An Outlined button with a transparent stroke color gets no border at all,
                    // rather than an invisible one.
                    null
                }
            }
            else -> null
        },
        colors = colors,
        contentPadding = contentPadding,
    ) {
        // The content lambda runs inside the Button's own content row, with the padding and
        // content color chosen above.
        content()
    }
}

/**
 * Lays out the general button's title and optional trailing icon in a row, start-aligned and
 * vertically centered.
 */
@Composable
private fun DefaultButtonContent(
    config: ButtonConfiguration,
    textStyle: TextStyle,
    iconPainter: Painter?,
    iconVector: ImageVector?,
    enabled: Boolean,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // A blank title is skipped entirely. A non-blank one is kept to a single line and ends in
        // an ellipsis when it does not fit.
        if (config.textValue().isNotBlank()) Text(
            text = config.textValue(),
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1,
            style = textStyle.withShadow(config.foreground),
        )

        // The icon needs either a painter or a vector, and the foreground must allow icons. A
        // painter wins when both are given. The non-null assertion runs only when the painter is
        // null, and the condition here then requires the vector to be present.
        if ((iconPainter != null || iconVector != null) && config.foreground.iconVisible) {
            // The 6dp gap is added only between a title and the icon, so an icon-only button has
            // no leading space.
            if (config.textValue().isNotBlank()) Spacer(Modifier.width(6.dp))
            // The icon is tinted directly from the foreground color, dimmed by the same alpha
            // product as the container colors when disabled.
            val color = config.foreground.color.colorOrPalette()
            Icon(
                iconPainter ?: rememberVectorPainter(iconVector!!),
                null,
                Modifier.size(20.dp),
                tint = if (enabled) color else color.copy(alpha = ContentAlpha.disabled * color.alpha),
            )
        }
    }
}

/**
 * Stacks the bar button's icon above its title with a 6dp gap, centered horizontally. The icon
 * color is also used for every progress spinner.
 */
@Composable
private fun BarButtonContent(
    config: BarButtonConfiguration,
    textStyle: TextStyle,
    iconPainter: Painter?,
    iconVector: ImageVector?,
    enabled: Boolean,
    showProgress: Boolean = false,
) {
    Column(
        modifier = Modifier.graphicsLayer(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A title counts only when it is visible and not blank, so an empty title such as "" shows
        // nothing even with visible set.
        val showText = config.title.visible && config.title.text.isNotBlank()
        val showIcon = (iconPainter != null || iconVector != null) && config.icon.visible
        val color = config.icon.color.colorOrPalette()

        // If neither an icon nor a title is shown, the column stays empty even while progress is
        // requested.
        if (showIcon) {
            // The spinner takes the icon's place at the same 24dp size, so the column does not
            // change height when progress toggles.
            if (showProgress) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = color,
                    strokeWidth = 2.dp,
                )
            } else {
                Icon(
                    painter = iconPainter ?: rememberVectorPainter(iconVector!!),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = if (enabled) color else color.copy(alpha = ContentAlpha.disabled * color.alpha),
                )
            }
        }

        if (showText) {
            // This branch runs only when there is no icon to replace. With an icon present, the
            // spinner has already taken its place and the title stays readable in the else branch.
            if (!showIcon && showProgress) {
                // Invisible title keeps the button size while the progress indicator is shown on top
                Box(
                    modifier = Modifier.graphicsLayer(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = config.title.textValue(),
                        modifier = Modifier.graphicsLayer(),
                        color = GalleroColor(Color.Transparent).colorOrPalette(),
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                        maxLines = 1,
                        style = textStyle.withShadow(config.title),
                    )

                    // The spinner is declared after the text, so it draws on top of it and is
                    // centered by the Box. Its 24dp size can make the Box taller than a single
                    // line of text.
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = color,
                        strokeWidth = 2.dp,
                    )
                }
            } else {
                // Here the title dims through an alpha modifier on the whole node rather than a
                // color copy, so the shadow from withShadow fades with the text.
                val alpha = if (enabled) 1.0f else ContentAlpha.disabled
                Text(
                    text = config.title.textValue(),
                    modifier = Modifier
                        .alpha(alpha)
                        .graphicsLayer(),
                    color = config.title.color.colorOrPalette(),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = textStyle.withShadow(config.title),
                )
            }
        }
    }
}

/**
 * Renders the three general styles, Shape, Outlined and Text, each once enabled and once disabled.
 */
@Preview
@Composable
private fun ButtonPreview() {
    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Shape enabled"
                visible = true
                foreground.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Outline enabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                // An opaque green fill with a 1.5 stroke width selects Outlined, which draws a
                // 1.5dp gray border.
                background.strokeWidth = 1.5
            },
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Text enabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                // A transparent fill and stroke together select the Text style, drawn with no
                // container or border.
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Shape disabled"
                visible = true
                foreground.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            enabled = false,
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Outline disabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            enabled = false,
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        GalleroButton(
            config = ButtonConfiguration().apply {
                text = "Text disabled"
                visible = true
                foreground.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            enabled = false,
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
    }
}

/**
 * Bar button previews covering title-only, icon with title, progress with and without an icon,
 * disabled states and an empty title.
 */
@Preview
@Composable
private fun BarButtonPreview() {
    Column(modifier = Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape enabled"
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        // No icon is given but progress is on, so the title is drawn transparent with a spinner
        // over it.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape enabled"
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            onClick = { },
            showProgress = true,
        )
        Spacer(Modifier.height(8.dp))
        // The title is hidden and an icon is supplied, so the spinner replaces the icon and
        // nothing else is drawn.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape disabled"
                title.visible = false
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            iconVector = Icons.Default.AddCircle,
            onClick = { },
            showProgress = true,
        )
        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                title.color = GalleroColor(Color.Blue)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            onClick = { },
            iconVector = Icons.Default.AddCircle,
        )
        Spacer(Modifier.height(8.dp))
        // An icon is present together with progress, so the spinner takes the icon's place while
        // the title stays visible.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            iconVector = Icons.Default.AddCircle,
            onClick = { },
            showProgress = true,
        )
        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            onClick = { },
            iconVector = Icons.Default.AddCircle,
        )
        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text enabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
                background.strokeColor = GalleroColor(Color.Transparent)
            },
            onClick = { },
            iconVector = Icons.Default.AddCircle,
            showProgress = true,
        )
        Spacer(Modifier.height(8.dp))
        // With the title hidden and the button disabled, only the dimmed icon is drawn.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Shape disabled"
                title.visible = false
                visible = true
                icon.color = GalleroColor(Color.White)
                background.fillColor = GalleroColor(Color.Red)
            },
            iconVector = Icons.Default.AddCircle,
            enabled = false,
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Outline disabled"
                visible = true
                icon.color = GalleroColor(Color.Red)
                title.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Green)
                background.strokeColor = GalleroColor(Color.Gray)
                background.strokeWidth = 1.5
            },
            iconVector = Icons.Default.AddCircle,
            enabled = false,
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = "Text disabled"
                title.color = GalleroColor(Color.Blue)
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            iconVector = Icons.Default.AddCircle,
            enabled = false,
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
        // The blank title fails the showText check, so this disabled button shows only its dimmed
        // icon.
        GalleroBarButton(
            config = BarButtonConfiguration().apply {
                title.text = ""
                title.color = GalleroColor(Color.Blue)
                visible = true
                icon.color = GalleroColor(Color.Red)
                background.fillColor = GalleroColor(Color.Transparent)
            },
            iconVector = Icons.Default.AddCircle,
            enabled = false,
            onClick = { },
        )
        Spacer(Modifier.height(8.dp))
    }
}
