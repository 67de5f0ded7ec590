/*
 * Wraps a generic document of type RoIdCardTD3, exposing thirteen field properties and its MRZ and
 * Metadata children. Every property is computed once during construction by looking up its field
 * with the matching FieldNames constant. Text fields are wrapped in TextFieldWrapper, the photo in
 * the plain FieldWrapper, and a field the document lacks becomes null. The MRZ child is required
 * and construction throws without it, while Metadata is optional.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

class RoIdCardTD3(document: GenericDocument) : GenericDocumentWrapper(document) {
    /**
     * Overrides the base wrapper's required type with DOCUMENT_TYPE, the same string as the
     * RoIdCardTD3 entry of RootDocumentType.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    val address: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ADDRESS)
        ?.let { TextFieldWrapper(it) }
    val birthplace: TextFieldWrapper? = document.fieldByTypeName(FieldNames.BIRTHPLACE)
        ?.let { TextFieldWrapper(it) }
    val expiryDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.EXPIRY_DATE)
        ?.let { TextFieldWrapper(it) }
    val gender: TextFieldWrapper? = document.fieldByTypeName(FieldNames.GENDER)
        ?.let { TextFieldWrapper(it) }
    val givenNames: TextFieldWrapper? = document.fieldByTypeName(FieldNames.GIVEN_NAMES)
        ?.let { TextFieldWrapper(it) }
    val id: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ID)
        ?.let { TextFieldWrapper(it) }
    val issuingAuthority: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ISSUING_AUTHORITY)
        ?.let { TextFieldWrapper(it) }
    val nationality: TextFieldWrapper? = document.fieldByTypeName(FieldNames.NATIONALITY)
        ?.let { TextFieldWrapper(it) }
    val personalNumber: TextFieldWrapper? = document.fieldByTypeName(FieldNames.PERSONAL_NUMBER)
        ?.let { TextFieldWrapper(it) }
    /**
     * Photo is the only field here wrapped in the plain FieldWrapper rather than TextFieldWrapper.
     */
    val photo: FieldWrapper? = document.fieldByTypeName(FieldNames.PHOTO)
        ?.let { FieldWrapper(it) }
    /**
     * rawMRZ holds the MRZ as a text field of this document, while the mrz property below wraps
     * the separate MRZ child document; the two are looked up independently.
     */
    val rawMRZ: TextFieldWrapper? = document.fieldByTypeName(FieldNames.RAW_MRZ)
        ?.let { TextFieldWrapper(it) }
    val surname: TextFieldWrapper? = document.fieldByTypeName(FieldNames.SURNAME)
        ?.let { TextFieldWrapper(it) }
    val validFromDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.VALID_FROM_DATE)
        ?.let { TextFieldWrapper(it) }

    /**
     * The non-null assertion throws a NullPointerException during construction when the document
     * has no child of type "MRZ", so this wrapper fits only documents that carry one.
     */
    val mrz: MRZ = document.childByDocumentType("MRZ")!!
        .let { MRZ(it) }
    val metadata: Metadata? = document.childByDocumentType("Metadata")
        ?.let { Metadata(it) }

    /**
     * Each constant is the key its property passes to fieldByTypeName; changing one changes which
     * field that property reads.
     */
    object FieldNames {
        const val ADDRESS = "Address"
        const val BIRTHPLACE = "Birthplace"
        const val EXPIRY_DATE = "ExpiryDate"
        const val GENDER = "Gender"
        const val GIVEN_NAMES = "GivenNames"
        const val ID = "ID"
        const val ISSUING_AUTHORITY = "IssuingAuthority"
        const val NATIONALITY = "Nationality"
        const val PERSONAL_NUMBER = "PersonalNumber"
        const val PHOTO = "Photo"
        const val RAW_MRZ = "RawMRZ"
        const val SURNAME = "Surname"
        const val VALID_FROM_DATE = "ValidFromDate"
    }

    /**
     * Built at compile time from DOCUMENT_NORMALIZED_TYPE, a dot and the field name; for example
     * VALID_FROM_DATE becomes "RoIdCardTD3.ValidFromDate".
     */
    object NormalizedFieldNames {
        const val ADDRESS = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ADDRESS}"
        const val BIRTHPLACE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BIRTHPLACE}"
        const val EXPIRY_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.EXPIRY_DATE}"
        const val GENDER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GENDER}"
        const val GIVEN_NAMES = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GIVEN_NAMES}"
        const val ID = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ID}"
        const val ISSUING_AUTHORITY = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ISSUING_AUTHORITY}"
        const val NATIONALITY = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.NATIONALITY}"
        const val PERSONAL_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PERSONAL_NUMBER}"
        const val PHOTO = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PHOTO}"
        const val RAW_MRZ = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.RAW_MRZ}"
        const val SURNAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SURNAME}"
        const val VALID_FROM_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.VALID_FROM_DATE}"
    }

    /**
     * Both type strings are the same here, so normalized keys carry the plain document type as
     * their prefix.
     */
    companion object {
        const val DOCUMENT_TYPE = "RoIdCardTD3"
        const val DOCUMENT_NORMALIZED_TYPE = "RoIdCardTD3"
    }
}
