package io.gallero.sdk.documentdata

/**
 * Document extraction status.
 */
enum class DocumentDataExtractionStatus {
    /**
     * Successfully extracted document. No warnings or further processing is needed.
     */
    OK,

    /**
     * Extracted document is successfully parsed, but have some missing or invalid fields.<br/>
     * The details are unspecified.
     */
    OK_BUT_INVALID_DOCUMENT,

    OK_BUT_NOT_CONFIRMED,

    SCANNING_IN_PROGRESS_STILL_FOCUSING,

    /**
     * No document found
     * */
    ERROR_NOTHING_FOUND,

    /**
     * The document has bad quality, e.g. small or low resolution images or too much glare.<br/>
     * MRZ-only documents don't pass this check.
     */
    ERROR_BAD_CROP,

    /**
     * The document is not a valid identity document -> it is neither a regular ID Card nor a Residence Permit.
     */
    ERROR_UNKNOWN_DOCUMENT,

    /**
     * Document is not acceptable (determined by document quality and/or document type filter).
     */
    ERROR_UNACCEPTABLE_DOCUMENT;

    /**
     * The JSON and parcel forms both use the constant name, so renaming a constant breaks stored
     * or parcelled data.
     */
    fun toJson(): String = name

    companion object {

        /**
         * valueOf throws IllegalArgumentException for any string that is not an exact constant
         * name.
         */
        @JvmStatic
        fun fromJson(json: String): DocumentDataExtractionStatus = valueOf(json)
    }
}
