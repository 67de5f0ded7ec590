/*
 * The verification outcome, serialized as its constant name; fromJson throws
 * IllegalArgumentException on an unknown name.
 */
package io.gallero.sdk.documentdata

/**
 * Outcome of a document verification.
 */
enum class DocumentVerificationStatus {
    PASSED,
    FAILED,
    NOT_AVAILABLE;

    fun toJson(): String = name

    companion object {
        @JvmStatic
        fun fromJson(json: String): DocumentVerificationStatus = valueOf(json)
    }
}
