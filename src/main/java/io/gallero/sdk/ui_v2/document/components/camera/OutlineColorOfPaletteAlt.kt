/*
 * Same selection as OutlineColorOfPalette: returns the palette's sbColorOutline as a
 * Palette-to-GalleroColor function.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import io.gallero.sdk.ui_v2.common.Palette
import io.gallero.sdk.ui_v2.common.GalleroColor

internal object OutlineColorOfPaletteAlt : (Palette) -> GalleroColor{
    override fun invoke(paletteColor: Palette): GalleroColor = paletteColor.sbColorOutline
}
