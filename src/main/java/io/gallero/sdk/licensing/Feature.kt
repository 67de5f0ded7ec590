/*
 * Lists licensable features, which are serialized to and from JSON as their constant names.
 */
package io.gallero.sdk.licensing

import kotlin.jvm.JvmStatic

enum class Feature {
    BARCODE_SCANNER,
    CHECK_SCANNER,
    CREDIT_CARD_SCANNER,
    IMAGE_PROCESSING,
    DOCUMENT_SCANNER,
    LICENSE_PLATE_SCANNER,
    MEDICAL_CERTIFICATE_SCANNER,
    MRZ_SCANNER,
    OCR,
    TEXT_PATTERN_SCANNER,
    PDF_CREATION,
    ID_CARD_SCANNER,
    DRIVER_LICENSE_SCANNER,
    EHIC_SCANNER,
    DOCUMENT_CLASSIFICATION,
    DOCUMENT_QUALITY_ANALYZER_CONFIGURATOR;

    /**
     * Renaming a constant changes its JSON form, so fromJson can no longer read values stored
     * under the old name.
     */
    fun toJson(): String = name

    companion object {
        /**
         * valueOf throws IllegalArgumentException for any string that is not an exact,
         * case-sensitive constant name, such as "ocr".
         */
        @JvmStatic
        fun fromJson(json: String): Feature = Feature.valueOf(json)
    }
}
