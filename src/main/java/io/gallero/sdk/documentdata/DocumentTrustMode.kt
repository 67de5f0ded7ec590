package io.gallero.sdk.documentdata

/**
 * Document trust mode for document data extraction.
 *
 * Controls which extracted fields are considered trustworthy and which merely informational.
 */
enum class DocumentTrustMode {
    /**
     * All fields are considered trusted and verified.
     */
    TRUSTED,

    /**
     * Non-rich data fields are treated as untrusted (informational but not verified fields).
     */
    UNTRUSTED;

    /**
     * The JSON form is the constant's name, e.g. "UNTRUSTED". fromJson throws
     * IllegalArgumentException for any other string, including lowercase.
     */
    fun toJson() = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): DocumentTrustMode = valueOf(json)
    }
}
