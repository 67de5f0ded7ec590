package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper

/**
 * Wrapper for the "MRZ" child document of an identity document.
 */
public class MRZ(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    public companion object {
        public const val DOCUMENT_TYPE: String = "MRZ"
    }
}
