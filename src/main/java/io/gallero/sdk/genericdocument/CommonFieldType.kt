package io.gallero.sdk.genericdocument

/**
 * Describes a field that may be returned by a GenericDocument.
 */
enum class CommonFieldType {
    ID,
    SURNAME,
    MAIDEN_NAME,
    GIVEN_NAMES,
    BIRTH_DATE,
    NATIONALITY,
    BIRTHPLACE,
    EXPIRY_DATE,
    EYE_COLOR,
    HEIGHT,
    ISSUE_DATE,
    ISSUING_AUTHORITY,
    ADDRESS,
    PSEUDONYM,
    MRZ,
    ISSUING_COUNTRY,
    GENDER,
    SIGNATURE,
    PHOTO,
    VALID_FROM_DATE,
    ROUTING_NUMBER,
    ACCOUNT_NUMBER,
    PLACE_OF_ISSUE,
    TITLE_TYPE,
    REMARKS,
    NAME,
    CARD_ACCESS_NUMBER,
    PERSONAL_ID;

    /**
     * Returns a [String] json value representation.
     * @return [String] json representation for JSON value
     */
    fun toJson(): String = name
    
    /**
     * fromJson accepts only exact, case-sensitive constant names and throws
     * IllegalArgumentException for anything else. Because toJson emits the name, renaming a
     * constant makes earlier JSON unreadable.
     */
    companion object {
        /**
         * Returns an enum value of [CommonFieldType] based on provided json string
         * @param json: [String] JSON to recreate a CommonFieldType
         * @return a CommonFieldType instance
         */
        @JvmStatic
        fun fromJson(json: String) = 
            valueOf(json)
    }
}
