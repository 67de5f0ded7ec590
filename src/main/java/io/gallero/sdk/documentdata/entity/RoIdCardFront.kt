/*
 * Wraps a generic document of type RoIdCardFront and exposes its personal data fields, photo,
 * signature and optional Metadata child as typed properties. Each property is computed once during
 * construction: the field is looked up by its name in FieldNames and wrapped, or left null when
 * the document lacks it. Unlike the back-side and TD3 wrappers, this one reads no MRZ child, so no
 * child document is required.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

class RoIdCardFront(document: GenericDocument) : GenericDocumentWrapper(document) {
    /**
     * Overrides the base wrapper's required type with DOCUMENT_TYPE, the same string as the
     * RoIdCardFront entry of RootDocumentType.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    val birthDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.BIRTH_DATE)
        ?.let { TextFieldWrapper(it) }
    val cardAccessNumber: TextFieldWrapper? = document.fieldByTypeName(FieldNames.CARD_ACCESS_NUMBER)
        ?.let { TextFieldWrapper(it) }
    val expiryDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.EXPIRY_DATE)
        ?.let { TextFieldWrapper(it) }
    val gender: TextFieldWrapper? = document.fieldByTypeName(FieldNames.GENDER)
        ?.let { TextFieldWrapper(it) }
    val givenNames: TextFieldWrapper? = document.fieldByTypeName(FieldNames.GIVEN_NAMES)
        ?.let { TextFieldWrapper(it) }
    val id: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ID)
        ?.let { TextFieldWrapper(it) }
    val nationality: TextFieldWrapper? = document.fieldByTypeName(FieldNames.NATIONALITY)
        ?.let { TextFieldWrapper(it) }
    val personalNumber: TextFieldWrapper? = document.fieldByTypeName(FieldNames.PERSONAL_NUMBER)
        ?.let { TextFieldWrapper(it) }
    /**
     * Photo and signature are wrapped in the plain FieldWrapper, not TextFieldWrapper as every
     * other field here is.
     */
    val photo: FieldWrapper? = document.fieldByTypeName(FieldNames.PHOTO)
        ?.let { FieldWrapper(it) }
    val signature: FieldWrapper? = document.fieldByTypeName(FieldNames.SIGNATURE)
        ?.let { FieldWrapper(it) }
    val surname: TextFieldWrapper? = document.fieldByTypeName(FieldNames.SURNAME)
        ?.let { TextFieldWrapper(it) }

    /**
     * Metadata is optional: a missing child leaves this null instead of throwing.
     */
    val metadata: Metadata? = document.childByDocumentType("Metadata")
        ?.let { Metadata(it) }

    /**
     * These constants are the keys each property passes to fieldByTypeName, so renaming one
     * changes which field that property reads.
     */
    object FieldNames {
        const val BIRTH_DATE = "BirthDate"
        const val CARD_ACCESS_NUMBER = "CardAccessNumber"
        const val EXPIRY_DATE = "ExpiryDate"
        const val GENDER = "Gender"
        const val GIVEN_NAMES = "GivenNames"
        const val ID = "ID"
        const val NATIONALITY = "Nationality"
        const val PERSONAL_NUMBER = "PersonalNumber"
        const val PHOTO = "Photo"
        const val SIGNATURE = "Signature"
        const val SURNAME = "Surname"
    }

    /**
     * Keys are built at compile time from DOCUMENT_NORMALIZED_TYPE, a dot and the plain name; for
     * example BIRTH_DATE becomes "RoIdCardFront.BirthDate", and changing either constant changes
     * every key.
     */
    object NormalizedFieldNames {
        const val BIRTH_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BIRTH_DATE}"
        const val CARD_ACCESS_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.CARD_ACCESS_NUMBER}"
        const val EXPIRY_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.EXPIRY_DATE}"
        const val GENDER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GENDER}"
        const val GIVEN_NAMES = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GIVEN_NAMES}"
        const val ID = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ID}"
        const val NATIONALITY = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.NATIONALITY}"
        const val PERSONAL_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PERSONAL_NUMBER}"
        const val PHOTO = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PHOTO}"
        const val SIGNATURE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SIGNATURE}"
        const val SURNAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SURNAME}"
    }

    companion object {
        const val DOCUMENT_TYPE = "RoIdCardFront"
        const val DOCUMENT_NORMALIZED_TYPE = "RoIdCardFront"
    }
}
