/*
 * Draws an optional hint, an icon beside styled text, on a surface whose fill, border and shape
 * come from a BackgroundStyle. When visible is false GalleroIconHint emits nothing. Otherwise it
 * sizes and clips the caller's modifier, wraps it in a Surface, and lays out the icon and text in
 * a top-aligned Row. The icon and the text each check their own visible flag, so a hint can show
 * just one of them, or an empty padded surface.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import io.gallero.sdk.ui_v2.common.BackgroundStyle
import io.gallero.sdk.ui_v2.common.IconStyle
import io.gallero.sdk.ui_v2.common.StyledText
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * shape defaults to square corners (0.dp radius), and maxLines defaults to 2 before the text is
 * cut with an ellipsis.
 */
@Composable
internal fun GalleroIconHint(
    modifier: Modifier = Modifier,
    visible: Boolean,
    icon: IconStyle,
    iconImage: Painter,
    background: BackgroundStyle,
    withPadding: Boolean = true,
    text: StyledText,
    shape: RoundedCornerShape = RoundedCornerShape(0.dp),
    maxLines: Int = 2,
) {
    // Nothing is composed when hidden, so the hint takes no space in its parent.
    if (visible) {
        // The caller's modifier comes first, then a 24dp minimum height, then a clip to the same
        // shape the Surface draws.
        val contentModifier = modifier
            .sizeIn(minHeight = 24.dp)
            .clip(shape)
            // Merge the hint's children into a single accessibility node
            .semantics(true) {}
        // A border is drawn only for a positive strokeWidth with a non-transparent colour. For
        // example, 1.5 becomes 1.5.dp, while 0.0 gives null and no border.
        Surface(
            modifier = contentModifier,
            shape = shape,
            color = background.fillColor.colorOrPalette(),
            border = if (background.strokeWidth > 0.0 &&
                background.strokeColor.isTransparent().not()
            )
                BorderStroke(
                    width = background.strokeWidth.toFloat().dp,
                    color = background.strokeColor.colorOrPalette(),
                ) else
                null,
            elevation = 0.dp,
        ) {
            // The 16dp inner padding always applies. withPadding only adds safeContentArea on top
            // of it.
            Row(
                modifier = Modifier
                    .padding(16.dp)
                    .then(
                        if (withPadding) Modifier.safeContentArea(false, false) else
                            Modifier
                    ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                if (icon.visible) {
                    Icon(
                        painter = iconImage,
                        contentDescription = "",
                        modifier = Modifier
                            .wrapContentSize(),
                        tint = icon.color.colorOrPalette()
                    )
                    // padding(8.dp) on an empty Spacer makes it 16dp wide, which is the gap
                    // between icon and text.
                    Spacer(modifier = Modifier.padding(8.dp))
                }
                if (text.visible) {
                    // fillMaxWidth takes the row width left after the icon and gap. The text's own
                    // colour overrides the theme body2 colour before withShadow is applied.
                    Text(
                        modifier = Modifier.fillMaxWidth(),
                        text = text.textValue(),
                        textAlign = TextAlign.Start,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = maxLines,
                        style = LocalGalleroTheme.current.typography.body2.copy(
                            color = text.color.colorOrPalette()
                        ).withShadow(text)
                    )
                }
            }
        }
    }
}
