package io.gallero.sdk.ui_v2.common.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

// Factor applied to the current text size (and line height) each time the text overflows.
private const val TEXT_SCALE_REDUCTION_INTERVAL = 0.9f

/**
 * A Composable function that displays text with responsive font scaling.
 * The text size is automatically reduced if it overflows the given constraints,
 * down to a minimum derived from the style's font size.
 *
 * @param text The string text content to be displayed.
 * @param modifier The Modifier to be applied to the Text composable.
 * @param color The color of the text.
 * @param textAlign The alignment of the text within its bounds.
 * @param style The TextStyle to apply to the text. This includes properties like font size, weight, and color.
 * @param targetTextSizeHeight The initial target font size. Defaults to the font size specified in the [style].
 * @param maximumDownScaleFactor The maximum amount the font size can be reduced from the original size.
 *                               Defaults to 8 scale points.
 * @param overflow How visual overflow should be handled. Defaults to [TextOverflow.Ellipsis].
 * @param adjustLineHeight Whether to also adjust the line height when the text size changes. Defaults to false.
 * @param maxLines The maximum number of lines for the text. Defaults to 1.
 */
@Composable
fun GalleroResponsiveText(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = Color.Unspecified,
    textAlign: TextAlign = TextAlign.Center,
    style: TextStyle,
    targetTextSizeHeight: TextUnit = style.fontSize,
    maximumDownScaleFactor: Float = 8f,
    overflow: TextOverflow = TextOverflow.Ellipsis,
    adjustLineHeight: Boolean = false,
    maxLines: Int = 1,
) {

    // Remembered with the text and targetTextSizeHeight as keys, so the size keeps its shrunk
    // value across recompositions and starts again from the target size when either changes.
    val textSize = remember(text, targetTextSizeHeight) { mutableStateOf(targetTextSizeHeight) }
    // Starts at the font size, not style.lineHeight, so with adjustLineHeight the line height
    // begins equal to the text size.
    val lineHeight = remember(text, targetTextSizeHeight) { mutableStateOf(targetTextSizeHeight) }

    // Calculate the minimum allowed font size based on the original font size and the maximum downscale factor
    val minTextSizeHeight = TextUnit(
        value = style.fontSize.value - maximumDownScaleFactor,
        type = style.fontSize.type
    )

    // Each overflowing layout shrinks textSize, which lays the text out again, until it fits or
    // the next step would not exceed the minimum. E.g. fontSize 20sp with downscale 8 gives a
    // minimum of 12sp: sizes go 20, 18, 16.2, 14.58, 13.12 and stop, since 11.81 is below 12.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = textSize.value,
        fontStyle = style.fontStyle,
        fontWeight = style.fontWeight,
        fontFamily = style.fontFamily,
        textAlign = textAlign,
        lineHeight = if(adjustLineHeight) lineHeight.value else style.lineHeight,
        overflow = overflow,
        maxLines = maxLines,
        onTextLayout = remember(minTextSizeHeight, adjustLineHeight, textSize, lineHeight) {
            { textLayoutResult: TextLayoutResult ->

                val maxCurrentLineIndex = textLayoutResult.lineCount - 1

                // Check if the text has been ellipsized or if it has exceeded the allocated height
                if (textLayoutResult.isLineEllipsized(maxCurrentLineIndex) || textLayoutResult.didOverflowHeight) {

                    // Scale the current size down by the reduction factor.
                    val newTextSize = TextUnit(
                        value = textSize.value.value * TEXT_SCALE_REDUCTION_INTERVAL,
                        type = textSize.value.type
                    )

                    // Ensure the new font size is not smaller than the allowed minimum
                    if(minTextSizeHeight.value < newTextSize.value) {
                        // Writing this state triggers another layout and another call of this
                        // callback.
                        textSize.value = newTextSize

                        // Line height shrinks only together with an accepted size step, so it
                        // keeps the same ratio to the text size.
                        if(adjustLineHeight) {
                            val newLineHeight = TextUnit(
                                value = lineHeight.value.value * TEXT_SCALE_REDUCTION_INTERVAL,
                                type = lineHeight.value.type
                            )
                            lineHeight.value = newLineHeight
                        }
                    }
                }
            }
        },
        style = style,
    )
}
