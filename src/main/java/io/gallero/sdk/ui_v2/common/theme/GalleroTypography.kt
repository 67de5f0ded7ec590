package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.gallero.sdk.ui_v2.common.ForegroundStyle
import io.gallero.sdk.ui_v2.common.StyledText

/** The text styles of the ready-to-use screens. */
class GalleroTypography(
    val h1: TextStyle = TextStyle(fontSize = 32.sp, fontWeight = FontWeight.Bold),
    val h2: TextStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    val h3: TextStyle = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold),
    val subtitle1: TextStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Medium),
    val subtitle2: TextStyle = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium),
    val subtitle3: TextStyle = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium),
    val body1: TextStyle = TextStyle(fontSize = 16.sp),
    val body2: TextStyle = TextStyle(fontSize = 14.sp),
    val caption1: TextStyle = TextStyle(fontSize = 12.sp),
    val caption2: TextStyle = TextStyle(fontSize = 10.sp),
)

/**
 * Shared shadow used by every withShadow variant: black at 35% opacity, moved 3 pixels down with
 * no sideways shift and blurred by 3 pixels. It is built once, so each shadowed style points to
 * the same instance.
 */
private val galleroShadow = Shadow(
    color = Color.Black.copy(alpha = 0.35f),
    offset = Offset(0f, 3f),
    blurRadius = 3f
)

/**
 * Fills in the font family only when the style leaves it unset, so a family set explicitly on a
 * style such as h1 is kept. A style with a null family gets a copy that carries the given family;
 * otherwise the same instance is returned.
 */
internal fun TextStyle.withDefaultFontFamily(family: FontFamily) = if (this.fontFamily != null) {
    this
} else {
    copy(fontFamily = family)
}

/**
 * Convenience overloads that read the useShadow flag from the styled-text or foreground-style
 * object and hand it to the Boolean variant below.
 */
@Composable
fun TextStyle.withShadow(galleroTextStyle: StyledText) = withShadow(galleroTextStyle.useShadow)

@Composable
fun TextStyle.withShadow(galleroForegroundStyle: ForegroundStyle) =
    withShadow(galleroForegroundStyle.useShadow)

/**
 * Returns this style untouched when castShadow is false, so callers can chain it unconditionally.
 * When it is true, it adds the shared shadow through the no-argument overload.
 */
@Composable
fun TextStyle.withShadow(castShadow: Boolean): TextStyle = when {
    castShadow -> withShadow()
    else -> this
}

/**
 * The copy replaces any shadow already on the style with galleroShadow and leaves the receiver
 * unchanged.
 */
@Composable
fun TextStyle.withShadow(): TextStyle = copy(shadow = galleroShadow)

/**
 * Private composable that draws a sample h1 line with the shadow, centred in a full-width band 56
 * dp tall.
 */
@Composable
private fun textWithShadow() {
    Box(
        Modifier
            .fillMaxWidth()
            .height(56.dp)
            .background(Color(android.graphics.Color.parseColor("#fff1b5")))
    ) {
        Text(
            "Hello World!",
            Modifier.align(alignment = Alignment.Center),
            color = Color(android.graphics.Color.parseColor("#fff1b5")),
            style = GalleroTypography().h1.withShadow()
        )
    }
}
