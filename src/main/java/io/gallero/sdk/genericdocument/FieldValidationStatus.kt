package io.gallero.sdk.genericdocument

enum class FieldValidationStatus {
    INVALID,

    OBSTRUCTED,

    NONE,

    CONFIRMED,

    INFERRED,

    VALID,

    IGNORED;

    /**
     * Encodes the enum value to a stable string (enum name).
     */
    fun toJson(): String {
        // The constant name is the wire format; renaming a constant breaks decoding of strings
        // stored earlier.
        return this.name
    }

    companion object {
        /**
         * Decodes the enum value from a stable string.
         *
         * Will throw if there is no enum value for the given string.
         */
        @JvmStatic
        fun fromJson(json: String): FieldValidationStatus {
            return valueOf(json)
        }
    }
}
