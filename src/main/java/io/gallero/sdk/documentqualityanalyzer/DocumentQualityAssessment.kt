package io.gallero.sdk.documentqualityanalyzer

/**
 * Overall assessment of the document quality.
 */
public enum class DocumentQualityAssessment {
    /**
     * Good document quality.
     */
    ACCEPTABLE,
    /**
     * Bad document quality.
     */
    UNACCEPTABLE,
    /**
     * Quality is uncertain.
     */
    UNCERTAIN;

    /**
     * The constant name is the JSON form and is also what parcels store. Renaming a constant
     * breaks data that was already serialized.
     */
    public fun toJson(): String = name

    public companion object {
        /**
         * An unknown name throws IllegalArgumentException.
         */
        @JvmStatic
        public fun fromJson(json: String): DocumentQualityAssessment = DocumentQualityAssessment.valueOf(json)
    }
}
