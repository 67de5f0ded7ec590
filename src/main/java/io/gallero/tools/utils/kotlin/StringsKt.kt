package io.gallero.tools.utils.kotlin

/**
 * Returns a [String] having only the first character converted to its uppercase equivalent if it was lowercase.
 *
 * The rest of the string is returned unchanged.
 *
 * @note An empty string is returned unchanged.
 * @sample kotlin.capitalize
 */
internal fun String.capitalize() = if (isNotEmpty()) buildString {
    val first = this@capitalize[0]
    if (first.isLowerCase()) {
        // titlecase() returns a String and can differ from uppercase, e.g. 'ǆ' becomes 'ǅ', not
        // 'Ǆ'.
        @OptIn(ExperimentalStdlibApi::class)
        append(first.titlecase())
    } else append(first)
    // For a one-character string this appends "", so "a" becomes "A".
    append(substring(1))
} else this

/**
 * Returns a [String] having only the first character converted to its lowercase equivalent if it was uppercase.
 *
 * The rest of the string is returned unchanged.
 *
 * @note An empty string is returned unchanged.
 * @sample kotlin.decapitalize
 */
internal fun String.decapitalize() = if (isNotEmpty()) buildString {
    val first = this@decapitalize[0]
    if (first.isUpperCase())
        // lowercase() returns a String that can be longer than one char, e.g. 'İ' becomes "i̇", so
        // the result may grow in length.
        append(first.lowercase())
    else append(first)
    append(substring(1))
} else this

/**
 * Returns `true` if this char sequence contains the specified [other] sequence of characters.
 *
 * @sample io.gallero.tools.utils.kotlin.Strings.contains
 */
internal inline infix fun CharSequence.iContains(other: CharSequence): Boolean =
    contains(other = other, ignoreCase = true)

/**
 * Returns `true` if this char sequence ends with the specified suffix.
 *
 * @param suffix the suffix sequence.
 */
internal inline infix fun CharSequence.iEndsWith(suffix: CharSequence): Boolean =
    endsWith(suffix = suffix, ignoreCase = true)

/**
 * Returns `true` if this char sequence is equal to the specified [other] one.
 *
 * Two char sequences are considered equal if they have the same length and the characters at the same positions are equal to each other.
 */
@Suppress("NOTHING_TO_INLINE")
internal inline infix fun String?.iEquals(other: String?): Boolean =
    equals(other = other, ignoreCase = true)
