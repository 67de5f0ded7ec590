package io.gallero.sdk.ui_v2.common.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import io.gallero.sdk.ui_v2.common.Palette

/**
 * The root class used to configure the visual appearance and localization of Gallero SDK UI components.
 *
 * Apply a custom [GalleroTheme] to override color palettes, typography, and localized strings
 * for both built-in and custom UI components in the SDK.
 *
 * @property palette Defines the color scheme, including dark/light mode variants.
 * @property typography Provides text styling overrides (font families, sizes, etc.).
 * @property localization Contains localized string resources used by the SDK.
 */
class GalleroTheme(
    val palette: Palette = Palette(),
    val typography: GalleroTypography = GalleroTypography(),
    val localization: Localization = Localization()
) {
    /**
     * Resolves the color value associated with the given color name from the [palette].
     *
     * Optional suffixes like `"?"` for optional colors are supported and stripped before lookup.
     *
     * @param name The name of the color defined in the palette (e.g., "primary", "richText?").
     * @return The resolved [Color].
     * @throws IllegalArgumentException if the color name is not found.
     */

    @Composable
    fun getColorBy(name: String): Color {
        val colorMap = palette.namedMap
        // Every "?" is stripped, not only a trailing one: "richText?" looks up "richText".
        val key = name.replace("?", "")
        // Unlike localization lookups, an unknown color fails instead of falling back, and the
        // message keeps the name as passed, "?" included.
        val galleroColor = colorMap[key] ?: throw IllegalArgumentException("Unknown color name: $name")

        return galleroColor.colorOrPalette()
    }
}
