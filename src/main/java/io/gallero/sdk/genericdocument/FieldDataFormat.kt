package io.gallero.sdk.genericdocument

/**
 * Formats for some FieldParsedData.
 * @property name The name of the format.
 */
public enum class FieldDataFormat {
    /** An ISO 8601 based date format. */
    ISO_DATE,

    /** ISO 3166-1 alpha-2 country code */
    ISO_COUNTRY_ALPHA_2,

    /** ISO 3166-1 alpha-3 country code */
    ISO_COUNTRY_ALPHA_3,

    /** ISO 3166-1 numeric code */
    ISO_COUNTRY_NUMERIC,

    /** Country name */
    ISO_COUNTRY_NAME,

    /** Gender  */
    GENDER;

    /** Serialize to JSON */
    public fun toJson(): String = this.name

    public companion object {
        /** Deserialize from JSON */
        @[JvmStatic]
        public fun fromJson(json: String): FieldDataFormat = FieldDataFormat.valueOf(json)
    }
}
