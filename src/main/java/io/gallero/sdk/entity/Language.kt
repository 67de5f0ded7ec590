package io.gallero.sdk.entity

/**
 * OCR languages, named by their ISO 639-2 codes.
 */
enum class Language {
    ENG,
    DEU,
    FRA,
    ITA,
    SPA,
    POR,
    NLD
}
