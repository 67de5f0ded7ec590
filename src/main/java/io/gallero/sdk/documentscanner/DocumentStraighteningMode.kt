package io.gallero.sdk.documentscanner

import androidx.annotation.Keep

/** Enum for different perspective correction modes */
@Keep
enum class DocumentStraighteningMode {
    /** Skips straightening step for the image. */
    NONE,

    /** Straightens the image according to the provided crop polygon. */
    STRAIGHTEN;

    companion object {
        /** Initialize DocumentStraighteningMode from serialized JSON. */
        @JvmStatic
        fun fromJson(json: String): DocumentStraighteningMode {
            // Accepts only the exact constant name that toJson writes; any other string makes
            // valueOf throw IllegalArgumentException.
            return DocumentStraighteningMode.valueOf(json)
        }
    }

    /** Serialize DocumentStraighteningMode instance to JSON. */
    fun toJson(): String {
        return this.name
    }
}
