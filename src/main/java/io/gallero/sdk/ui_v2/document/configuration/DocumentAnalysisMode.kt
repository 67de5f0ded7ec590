package io.gallero.sdk.ui_v2.document.configuration

/**
 * The mode of document analysis.
 *
 * @property FILTERED_DOCUMENT - The page image is filtered.
 * @property UNFILTERED_DOCUMENT - The page image is not filtered.
 */
enum class DocumentAnalysisMode {
    FILTERED_DOCUMENT,
    UNFILTERED_DOCUMENT;

    /**
     * Serializes current entity to its JSON string value.
     */
    fun toJson(): String {
        // The JSON value is the constant's name, so renaming a constant changes the serialized
        // form. fromJson uses valueOf, which throws IllegalArgumentException for unknown names.
        return name
    }

    companion object {
        /**
         * Deserializes JSON to entity.
         *
         * @param json JSON representation.
         */
        @JvmStatic
        fun fromJson(json: String) = valueOf(json)
    }
}
