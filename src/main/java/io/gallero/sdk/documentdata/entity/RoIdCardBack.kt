/*
 * Wraps a generic document of type RoIdCardBack and exposes its address, issue date, issuing
 * authority and raw MRZ text fields, plus its MRZ and Metadata child documents, as typed
 * properties. Each property is resolved once, when the wrapper is built, by looking up the field
 * or child by name. A missing field yields null, but a missing MRZ child makes construction throw.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

class RoIdCardBack(document: GenericDocument) : GenericDocumentWrapper(document) {
    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    val address: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ADDRESS)?.let { TextFieldWrapper(it) }
    val issueDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ISSUE_DATE)
        ?.let { TextFieldWrapper(it) }
    val issuingAuthority: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ISSUING_AUTHORITY)
        ?.let { TextFieldWrapper(it) }
    val rawMRZ: TextFieldWrapper? = document.fieldByTypeName(FieldNames.RAW_MRZ)
        ?.let { TextFieldWrapper(it) }

    /**
     * The non-null assertion makes the MRZ child mandatory: if childByDocumentType returns null,
     * the constructor throws a NullPointerException.
     */
    val mrz: MRZ = document.childByDocumentType("MRZ")!!
        .let { MRZ(it) }
    val metadata: Metadata? = document.childByDocumentType("Metadata")
        ?.let { Metadata(it) }

    object FieldNames {
        const val ADDRESS = "Address"
        const val ISSUE_DATE = "IssueDate"
        const val ISSUING_AUTHORITY = "IssuingAuthority"
        const val RAW_MRZ = "RawMRZ"
    }

    /**
     * Each key is the document type, a dot and the field name, for example "RoIdCardBack.Address".
     */
    object NormalizedFieldNames {
        const val ADDRESS = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ADDRESS}"
        const val ISSUE_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ISSUE_DATE}"
        const val ISSUING_AUTHORITY = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ISSUING_AUTHORITY}"
        const val RAW_MRZ = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.RAW_MRZ}"
    }

    companion object {
        const val DOCUMENT_TYPE = "RoIdCardBack"
        const val DOCUMENT_NORMALIZED_TYPE = "RoIdCardBack"
    }
}
