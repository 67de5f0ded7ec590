/*
 * Typed wrapper over a generic document whose required type is the string "BoardingPass".
 */
package io.gallero.sdk.barcode.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper

/**
 * Wrapper for the "BoardingPass" barcode document.
 */
public class BoardingPass(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    /**
     * Reads the companion constant, so the two never differ.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    public companion object {
        public const val DOCUMENT_TYPE: String = "BoardingPass"
    }
}
