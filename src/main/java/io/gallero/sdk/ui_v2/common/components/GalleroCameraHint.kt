package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * A composable text label displayed over the camera.
 *
 * It respects the background, center position, paddings, visibility and shape configured for the UI.
 * The surface has a minimal height of 24dp.
 * The given [textPaddings] are not respected when calculating that minimal size.
 *
 * @param modifier The modifier to be applied to the surface.
 * @param visible Whether the hint is shown at all.
 * @param background The style (color and border) of the surface containing the hint text.
 *                   The shape of the surface is defined by the [shape].
 * @param text The text to be displayed.
 * @param textPaddings The paddings for the text. Defaults to `PaddingValues(0.dp)`.
 * @param shape The shape of the surface. Defaults to `RoundedCornerShape(4.dp)`.
 */
@Composable
internal fun GalleroCameraHint(
    modifier: Modifier = Modifier,
    visible: Boolean,
    background: BackgroundStyle,
    text: StyledText,
    textPaddings: PaddingValues = PaddingValues(0.dp),
    shape: Shape = RoundedCornerShape(4.dp),
) {
    // Returning before the Surface means a hidden hint emits nothing and takes no layout space.
    if (!visible) return

    // The text is resolved once here and used as the displayed string of the Text below.
    val semanticsText = text.textValue()
    // The Surface is clipped to the same shape it draws so content stays inside the rounded
    // corners. The 24dp minimum applies to the whole surface, and mergeDescendants makes the
    // surface and its text one accessibility node.
    Surface(
        modifier = modifier
            .sizeIn(minHeight = 24.dp)
            .clip(shape)
            .semantics(mergeDescendants = true) {
            },
        shape = shape,
        color = background.fillColor.colorOrPalette(),
        border = if (background.strokeWidth > 0.0 && !background.strokeColor.isTransparent()) BorderStroke(
            width = background.strokeWidth.dp,
            color = background.strokeColor.colorOrPalette()
        ) else null,
    ) {
        // With the text hidden, a visible hint still draws an empty surface of at least 24dp
        // height.
        if (text.visible) {
            // Stroke width is added to the base padding so the text clears the border. For
            // example, strokeWidth 2 gives 10dp horizontal and 6dp vertical padding, with
            // textPaddings added inside that. The text is centred vertically when the surface is
            // taller than it.
            Text(
                modifier = Modifier
                    .padding(
                        horizontal = 8.dp + background.strokeWidth.dp,
                        vertical = 4.dp + background.strokeWidth.dp
                    )
                    .padding(textPaddings)
                    .wrapContentHeight(
                        align = Alignment.CenterVertically,
                        unbounded = false
                    ),
                text = semanticsText,
                style = LocalGalleroTheme.current.typography.body2.copy(
                    color = text.color.colorOrPalette()
                ).withShadow(text),
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
        }
    }
}
