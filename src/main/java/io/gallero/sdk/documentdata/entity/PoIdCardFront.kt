/*
 * Wraps a generic document of type PoIdCardFront and exposes its twelve fields as nullable
 * properties, along with an optional Metadata child. Each property is resolved once, while the
 * object is constructed, by looking up the matching FieldNames type name and wrapping the result.
 * A missing field leaves its property null instead of failing. NormalizedFieldNames builds keys of
 * the form type, dot, field name, and requiredDocumentType returns DOCUMENT_TYPE.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

class PoIdCardFront(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    /**
     * These initializers run in declaration order during construction, so each lookup happens
     * exactly once per wrapper instance.
     */
    val birthDate = document.fieldByTypeName(FieldNames.BIRTH_DATE)?.let { TextFieldWrapper(it) }
    val cardAccessNumber = document.fieldByTypeName(FieldNames.CARD_ACCESS_NUMBER)?.let { TextFieldWrapper(it) }
    val expiryDate = document.fieldByTypeName(FieldNames.EXPIRY_DATE)?.let { TextFieldWrapper(it) }
    /**
     * familyName and surname are looked up under separate type names, FamilyName and Surname, so
     * either one may be present without the other.
     */
    val familyName = document.fieldByTypeName(FieldNames.FAMILY_NAME)?.let { TextFieldWrapper(it) }
    val gender = document.fieldByTypeName(FieldNames.GENDER)?.let { TextFieldWrapper(it) }
    val givenNames = document.fieldByTypeName(FieldNames.GIVEN_NAMES)?.let { TextFieldWrapper(it) }
    val id = document.fieldByTypeName(FieldNames.ID)?.let { TextFieldWrapper(it) }
    val nationality = document.fieldByTypeName(FieldNames.NATIONALITY)?.let { TextFieldWrapper(it) }
    val parentsGivenNames = document.fieldByTypeName(FieldNames.PARENTS_GIVEN_NAMES)?.let { TextFieldWrapper(it) }
    /**
     * Photo and signature use the plain FieldWrapper rather than TextFieldWrapper.
     */
    val photo = document.fieldByTypeName(FieldNames.PHOTO)?.let { FieldWrapper(it) }
    val signature = document.fieldByTypeName(FieldNames.SIGNATURE)?.let { FieldWrapper(it) }
    val surname = document.fieldByTypeName(FieldNames.SURNAME)?.let { TextFieldWrapper(it) }

    /**
     * This is null when the document has no child of type "Metadata". Unlike PoIdCardBack, this
     * side looks up no MRZ child, so construction cannot fail on a missing child.
     */
    val metadata = document.childByDocumentType("Metadata")?.let { Metadata(it) }


    object FieldNames {
        const val BIRTH_DATE = "BirthDate"
        const val CARD_ACCESS_NUMBER = "CardAccessNumber"
        const val EXPIRY_DATE = "ExpiryDate"
        const val FAMILY_NAME = "FamilyName"
        const val GENDER = "Gender"
        const val GIVEN_NAMES = "GivenNames"
        const val ID = "ID"
        const val NATIONALITY = "Nationality"
        const val PARENTS_GIVEN_NAMES = "ParentsGivenNames"
        const val PHOTO = "Photo"
        const val SIGNATURE = "Signature"
        const val SURNAME = "Surname"
    }

    object NormalizedFieldNames {
        const val BIRTH_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BIRTH_DATE}"
        /**
         * For example, CARD_ACCESS_NUMBER resolves to "PoIdCardFront.CardAccessNumber".
         */
        const val CARD_ACCESS_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.CARD_ACCESS_NUMBER}"
        const val EXPIRY_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.EXPIRY_DATE}"
        const val FAMILY_NAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.FAMILY_NAME}"
        const val GENDER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GENDER}"
        const val GIVEN_NAMES = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GIVEN_NAMES}"
        const val ID = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ID}"
        const val NATIONALITY = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.NATIONALITY}"
        const val PARENTS_GIVEN_NAMES = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PARENTS_GIVEN_NAMES}"
        const val PHOTO = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PHOTO}"
        const val SIGNATURE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SIGNATURE}"
        const val SURNAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SURNAME}"
    }

    companion object {
        const val DOCUMENT_TYPE = "PoIdCardFront"
        /**
         * This is kept equal to DOCUMENT_TYPE, so the normalized prefix and the required document
         * type are the same string.
         */
        const val DOCUMENT_NORMALIZED_TYPE = DOCUMENT_TYPE
    }

    override val requiredDocumentType: String get() = DOCUMENT_TYPE

}
