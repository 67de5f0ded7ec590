/*
 * Wraps a color given either as a hex string or as a "?"-prefixed theme reference, and resolves it
 * to a Compose Color. Hex values are stored in ARGB order and written to JSON in RGBA order. The
 * resolved Color is cached in a private field the first time toAndroid or colorOrPalette succeeds,
 * so later calls skip parsing. Parceling carries only the string, so the cache is rebuilt after
 * unparceling.
 */
package io.gallero.sdk.ui_v2.common

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme

data class GalleroColor(var value: String) : Parcelable {

    /**
     * When isArgb is false and the string counts as having alpha, it is reordered so the stored
     * value is ARGB; for example "#11223344" becomes "#44112233".
     */
    constructor(color: String, isArgb: Boolean = true) : this(
        when {
            color.isColorWithAlpha && !isArgb -> rgbaToArgb(color)
            else -> color
        }
    )

    constructor(color: Int) : this(colorToString(color))

    constructor(color: Color) : this(colorToString(color.toArgb()))

    /**
     * Declared in the body, so it is left out of data-class equality, copy and the parcel.
     */
    private var color: Color? = null

    private val isColorHex: Boolean
        get() = value.isColor

    @Composable
    fun isTransparent(): Boolean = colorOrPalette().alpha == 0f

    /**
     * Returns the cached Color if there is one, otherwise parses and caches the hex value; theme
     * references throw here because they need the composition.
     */
    fun toAndroid(): Int =
        color?.toArgb() ?: if (isColorHex) {
            android.graphics.Color.parseColor(
                this.value
            ).also {
                color = Color(it)
            }
        } else throw IllegalArgumentException("Invalid color string: $value")

    @Composable
    fun colorOrPalette(): Color = color ?: run {
        when {
            isColorHex -> Color(
                this.toAndroid()
            ).also {
                color = it
            }
            // Theme references are looked up through the current LocalGalleroTheme, so this branch
            // resolves only inside a composition.
            value.startsWith("?", ignoreCase = false) -> {
                LocalGalleroTheme.current.getColorBy(value).also {
                    color = it
                }
            }
            else -> throw IllegalArgumentException("Invalid color string: $value")
        }
    }

    fun toJson() = toRgba()

    /**
     * Reverses the constructor's reordering, so "#44112233" becomes "#11223344"; values that are
     * not hex come back unchanged.
     */
    fun toRgba() = if (isColorHex) argbToRgba(value) else value
    fun toArgb() = value

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(value)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GalleroColor> {
            override fun createFromParcel(parcel: Parcel) = GalleroColor(parcel.readString()!!)
            override fun newArray(size: Int): Array<GalleroColor?> = arrayOfNulls(size)
        }

        @Suppress("MagicNumber")
        private fun colorToString(color: Int): String {
            // Masks the value to 32 bits so negative ARGB ints print as eight hex digits; for
            // example -1 gives "#FFFFFFFF".
            return String.format("#%08X", color.toLong() and 0xffffffffL)
        }

        // Moves the trailing alpha byte to the front.
        private fun rgbaToArgb(color: String): String =
            if (color.isColorWithAlpha) "#${color.substring(startIndex = 7)}${color.substring(startIndex = 1, endIndex = 7)}" else color

        // Moves the leading alpha byte to the end.
        private fun argbToRgba(color: String): String =
            if (color.isColorWithAlpha) "#${color.substring(startIndex = 3)}${color.substring(startIndex = 1, endIndex = 3)}" else color
    }
}
