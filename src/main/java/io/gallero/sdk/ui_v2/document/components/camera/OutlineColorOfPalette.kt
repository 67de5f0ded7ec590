/*
 * Selects a palette's sbColorOutline, usable wherever a Palette-to-GalleroColor function is
 * expected.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object OutlineColorOfPalette : (Palette) -> GalleroColor{
    override fun invoke(paletteColor: Palette): GalleroColor = paletteColor.sbColorOutline
}
