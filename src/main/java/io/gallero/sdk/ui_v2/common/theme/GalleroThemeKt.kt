@file:JvmName("GalleroThemeKt")

package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

/**
 * Provides the currently active [GalleroTheme] via Compose [CompositionLocal].
 *
 * Use [LocalGalleroTheme.current] within any composable to access the theme
 * and resolve colors or other styling.
 *
 * Example:
 * ```
 * val theme = LocalGalleroTheme.current
 * MyComposable(color = theme.palette.buttonPrimary)
 * ```
 */

val LocalGalleroTheme = compositionLocalOf { GalleroTheme() }

/**
 * Convenience composable that resolves a [Color] from the current [GalleroTheme] palette.
 *
 * @param colorResolve Lambda that extracts the desired [GalleroColor] from the palette.
 * @return A resolved Compose [Color].
 */
@Composable
fun paletteColor(colorResolve: Palette.() -> GalleroColor): Color {
    // With no theme provided above, this is a default GalleroTheme.
    val theme = LocalGalleroTheme.current
    return theme.palette.colorResolve().colorOrPalette()
}

/**
 * Applies full transparency (alpha = 0f) to the color if [shouldHide] is true.
 *
 * @param shouldHide Whether to make the color fully transparent.
 * @return Modified [Color] with adjusted alpha.
 */
@Composable
fun Color.alphaHideIf(shouldHide: Boolean): Color {
    // Only alpha changes, and it replaces rather than scales the existing alpha.
    return if (shouldHide) this.copy(alpha = 0f) else this
}

/**
 * Applies partial transparency (alpha = 0.6f by default) to the color if [shouldDim] is true.
 *
 * @param shouldDim Whether to apply the dim alpha.
 * @param dimmedAlpha Alpha value to apply (default is 0.6f).
 * @return Modified [Color] with adjusted alpha.
 */
@Composable
fun Color.alphaDimIf(shouldDim: Boolean, dimmedAlpha: Float = 0.6f): Color {
    // A 0.3-alpha color becomes 0.6 when dimmed, since the value replaces the original alpha.
    return if (shouldDim) this.copy(alpha = dimmedAlpha) else this
}

/**
 * Makes the composable completely invisible by setting its alpha to 0 if [shouldHide] is true.
 *
 * Use this to hide UI components without removing them from layout.
 *
 * @param shouldHide Whether to hide the composable.
 * @return [Modifier] with graphicsLayer alpha applied.
 */
@Composable
fun Modifier.alphaHideIf(shouldHide: Boolean): Modifier {
    // The layer is added even when not hidden, then with alpha 1.
    return this.graphicsLayer(alpha = if (shouldHide) 0f else 1f)
}

/**
 * Applies a semi-transparency (default alpha = 0.6f) to the composable if [shouldDim] is true.
 *
 * Useful for indicating a disabled or inactive state.
 *
 * @param shouldDim Whether to dim the composable.
 * @param dimmedAlpha Transparency level to apply (default is 0.6f).
 * @return [Modifier] with graphicsLayer alpha applied.
 */
@Composable
fun Modifier.alphaDimIf(shouldDim: Boolean, dimmedAlpha: Float = 0.6f): Modifier {
    // Layer alpha multiplies with the content's own alpha: a 0.5-alpha color dimmed at 0.6 draws
    // at 0.3.
    return this.graphicsLayer(alpha = if (shouldDim) dimmedAlpha else 1f)
}
