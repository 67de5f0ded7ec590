package io.gallero.sdk.ui_v2.common.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalInspectionMode
import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.Localization
import io.gallero.sdk.ui_v2.common.theme.GalleroTheme

// Gallero red color, only available in previews (inspection mode)
@Composable
internal fun GalleroRed(): GalleroColor =
    if (LocalInspectionMode.current) {
        _galleroRed
    } else {
        // Outside inspection mode this throws IllegalStateException, so any runtime call crashes
        // the composition.
        error("GalleroRed should only be used in preview or in Gallero SDK internal demo!!!")
    }

/**
 * A preview-only utility composable that provides a custom [GalleroTheme] for composable previews.
 *
 * This function is intended **exclusively for use in Android Studio Compose previews**.
 * It allows overriding the default [Palette] and localization strings
 * to simulate different design themes without modifying the global theming.
 *
 * Example usage in a preview:
 *
 * ```
 * @Preview(showBackground = true)
 * @Composable
 * private fun ExamplePreview() =
 *     GalleroPreview(customPalette, mappedStrings) {
 *         ExampleScreen(
 *             onNext = {}
 *         )
 *     }
 * ```
 *
 * @param palette A [Palette] instance that defines custom color values for the theme.
 * @param mappedStrings The localization strings used by the theme.
 * @param content The composable content to be wrapped and themed.
 */
@Composable
internal fun GalleroPreview(
    palette: Palette = Palette(),
    mappedStrings: Map<String, String>,
    content: @Composable () -> Unit,
) {
    // Only content below sees this theme; composables outside the block keep whatever
    // LocalGalleroTheme already provides.
    CompositionLocalProvider(
        LocalGalleroTheme provides GalleroTheme(
            palette = palette,
            localization = Localization(mappedStrings.toMutableMap()),
        ),
    ) {
        content()
    }
}

/**
 * Kept private so the color is only reachable through the inspection-mode check in GalleroRed.
 */
private val _galleroRed = GalleroColor("#C8193C", false)
