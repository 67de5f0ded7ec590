/*
 * Wraps a generic document of type PoIdCardBack, turning its fields into typed properties and its
 * child documents into MRZ and Metadata wrappers. All lookups happen once during construction:
 * fields are found by type names from FieldNames, and children by document type. The fields and
 * the Metadata child are optional and become null when missing, but the MRZ child is mandatory.
 * NormalizedFieldNames qualifies each field name with the document type.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

class PoIdCardBack(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    /**
     * Barcode is wrapped with the plain FieldWrapper, while every other field here uses
     * TextFieldWrapper.
     */
    val barcode = document.fieldByTypeName(FieldNames.BARCODE)?.let { FieldWrapper(it) }
    val birthplace = document.fieldByTypeName(FieldNames.BIRTHPLACE)?.let { TextFieldWrapper(it) }
    val expiryDate = document.fieldByTypeName(FieldNames.EXPIRY_DATE)?.let { TextFieldWrapper(it) }
    val id = document.fieldByTypeName(FieldNames.ID)?.let { TextFieldWrapper(it) }
    val issueDate = document.fieldByTypeName(FieldNames.ISSUE_DATE)?.let { TextFieldWrapper(it) }
    val issuingAuthority = document.fieldByTypeName(FieldNames.ISSUING_AUTHORITY)?.let { TextFieldWrapper(it) }
    val nationality = document.fieldByTypeName(FieldNames.NATIONALITY)?.let { TextFieldWrapper(it) }
    val parentsGivenNames = document.fieldByTypeName(FieldNames.PARENTS_GIVEN_NAMES)?.let { TextFieldWrapper(it) }
    val personalNumber = document.fieldByTypeName(FieldNames.PERSONAL_NUMBER)?.let { TextFieldWrapper(it) }
    /**
     * RawMRZ is read as a field of this document itself, separately from the MRZ child document
     * that is wrapped below.
     */
    val rawMRZ = document.fieldByTypeName(FieldNames.RAW_MRZ)?.let { TextFieldWrapper(it) }
    val surname = document.fieldByTypeName(FieldNames.SURNAME)?.let { TextFieldWrapper(it) }

    /**
     * The non-null assertion makes construction throw a NullPointerException when the document has
     * no child of type "MRZ". Only back sides that carry one can be wrapped, so mrz itself is
     * never null.
     */
    val mrz = MRZ(document.childByDocumentType("MRZ")!!)
    /**
     * Unlike mrz, a missing Metadata child simply leaves this property null.
     */
    val metadata = document.childByDocumentType("Metadata")?.let { Metadata(it) }

    object FieldNames {
        const val BARCODE = "Barcode"
        const val BIRTHPLACE = "Birthplace"
        const val EXPIRY_DATE = "ExpiryDate"
        const val ID = "ID"
        const val ISSUE_DATE = "IssueDate"
        const val ISSUING_AUTHORITY = "IssuingAuthority"
        const val NATIONALITY = "Nationality"
        const val PARENTS_GIVEN_NAMES = "ParentsGivenNames"
        const val PERSONAL_NUMBER = "PersonalNumber"
        const val RAW_MRZ = "RawMRZ"
        const val SURNAME = "Surname"
    }

    object NormalizedFieldNames {
        /**
         * For example, BARCODE resolves to "PoIdCardBack.Barcode", and the other entries follow
         * the same type-dot-field pattern.
         */
        const val BARCODE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BARCODE}"
        const val BIRTHPLACE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BIRTHPLACE}"
        const val EXPIRY_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.EXPIRY_DATE}"
        const val ID = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ID}"
        const val ISSUE_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ISSUE_DATE}"
        const val ISSUING_AUTHORITY = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ISSUING_AUTHORITY}"
        const val NATIONALITY = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.NATIONALITY}"
        const val PARENTS_GIVEN_NAMES = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PARENTS_GIVEN_NAMES}"
        const val PERSONAL_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PERSONAL_NUMBER}"
        const val RAW_MRZ = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.RAW_MRZ}"
        const val SURNAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SURNAME}"
    }

    companion object {
        const val DOCUMENT_TYPE = "PoIdCardBack"
        const val DOCUMENT_NORMALIZED_TYPE = DOCUMENT_TYPE
    }

    override val requiredDocumentType: String get() = DOCUMENT_TYPE

}
