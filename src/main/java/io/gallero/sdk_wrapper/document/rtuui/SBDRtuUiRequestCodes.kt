/*
 * Holds the integer request codes that the ready-to-use screen wrappers pass to their shared base
 * class, one distinct value per screen.
 */
package io.gallero.sdk_wrapper.document.rtuui

object SBDRtuUiRequestCodes {
    internal const val DOCUMENT_SCANNER = 280400
    internal const val CROPPING_SCREEN = 280403
    internal const val DOCUMENT_DATA_EXTRACTOR = 280406
    internal const val MRZ_SCANNER = 280407
    internal const val TEXT_PATTERN_SCANNER = 280409
    internal const val CHECK_SCANNER = 280413
    internal const val VIN_SCANNER = 280414
    internal const val CREDIT_CARD_SCANNER = 280412
}
