/*
 * Reads and writes ImageFilterType using legacy names. COLOR_ENHANCED and PURE_GRAYSCALE travel as
 * COLOR and PURE_GRAY, and every other value uses its enum name. Writing goes through the base
 * adapter's modifyEnumValueToWrite hook, while read is overridden in full.
 */
package io.gallero.sdk_wrapper.document.json_helpers

import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk_wrapper.json_helpers.SBGenericEnumTypeAdapter
import java.io.IOException

class SBDLegacyImageFilterTypeAdapter<T>(
    enumClass: Class<in T>
) : SBGenericEnumTypeAdapter<T>(enumClass) {

    /**
     * Example: PURE_GRAYSCALE is written as PURE_GRAY, NONE stays NONE, and a null value gives
     * null.
     */
    override fun modifyEnumValueToWrite(value: T?): String? {
        return when (value) {
            ImageFilterType.COLOR_ENHANCED -> "COLOR"
            ImageFilterType.PURE_GRAYSCALE -> "PURE_GRAY"
            else -> value?.toString()
        }
    }

    // Maps legacy names back to filter types; a null or blank value reads as NONE.
    @Suppress("UNCHECKED_CAST")
    @Throws(IOException::class)
    override fun read(reader: JsonReader?): T {
        val value = if (reader != null) {
            if (reader.peek() == JsonToken.NULL) {
                // A JSON null is skipped and turned into an empty string, so the blank check below
                // maps it to NONE.
                reader.skipValue()
                ""
            } else {
                reader.nextString()
            }
        } else {
            null
        }
        if (value.isNullOrBlank()) {
            return ImageFilterType.NONE as T
        }
        // Any other name goes to valueOf, which throws IllegalArgumentException when the name is
        // not an ImageFilterType constant.
        return when (value) {
            "COLOR" -> ImageFilterType.COLOR_ENHANCED as T
            "PURE_GRAY" -> ImageFilterType.PURE_GRAYSCALE as T
            else -> ImageFilterType.valueOf(value) as T
        }
    }
}
