/*
 * Gives typed, nullable access to the fields of a generic document whose type is
 * MoIdentityCardFront. Each property is filled once during construction by looking up a field by
 * its FieldNames type name and wrapping it, and the optional Metadata child is wrapped the same
 * way. NormalizedFieldNames prefixes each field name with the normalized type, and
 * requiredDocumentType returns DOCUMENT_TYPE.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

class MoIdentityCardFront(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    /**
     * A field that is absent from the document leaves its property null rather than failing, so
     * callers must null-check each property before use.
     */
    val birthDate = document.fieldByTypeName(FieldNames.BIRTH_DATE)?.let { TextFieldWrapper(it) }
    val gender = document.fieldByTypeName(FieldNames.GENDER)?.let { TextFieldWrapper(it) }
    val givenNames = document.fieldByTypeName(FieldNames.GIVEN_NAMES)?.let { TextFieldWrapper(it) }
    val id = document.fieldByTypeName(FieldNames.ID)?.let { TextFieldWrapper(it) }
    /**
     * Photo, signature and validation photo use the plain FieldWrapper, while every other field
     * here uses TextFieldWrapper.
     */
    val photo = document.fieldByTypeName(FieldNames.PHOTO)?.let { FieldWrapper(it) }
    val signature = document.fieldByTypeName(FieldNames.SIGNATURE)?.let { FieldWrapper(it) }
    val surname = document.fieldByTypeName(FieldNames.SURNAME)?.let { TextFieldWrapper(it) }
    val validFrom = document.fieldByTypeName(FieldNames.VALID_FROM)?.let { TextFieldWrapper(it) }
    val validUntil = document.fieldByTypeName(FieldNames.VALID_UNTIL)?.let { TextFieldWrapper(it) }
    val validationPhoto = document.fieldByTypeName(FieldNames.VALIDATION_PHOTO)?.let { FieldWrapper(it) }

    /**
     * Looked up as a child document of type "Metadata"; this is null when the document has no such
     * child.
     */
    val metadata = document.childByDocumentType("Metadata")?.let { Metadata(it) }

    object FieldNames {
        const val BIRTH_DATE = "BirthDate"
        const val GENDER = "Gender"
        const val GIVEN_NAMES = "GivenNames"
        const val ID = "ID"
        const val PHOTO = "Photo"
        const val SIGNATURE = "Signature"
        const val SURNAME = "Surname"
        const val VALID_FROM = "ValidFrom"
        const val VALID_UNTIL = "ValidUntil"
        const val VALIDATION_PHOTO = "ValidationPhoto"
    }

    object NormalizedFieldNames {
        /**
         * Because DOCUMENT_NORMALIZED_TYPE equals "MoIdentityCardFront", this yields
         * "MoIdentityCardFront.BirthDate"; renaming either constant changes every normalized name.
         */
        const val BIRTH_DATE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.BIRTH_DATE}"
        const val GENDER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GENDER}"
        const val GIVEN_NAMES = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.GIVEN_NAMES}"
        const val ID = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.ID}"
        const val PHOTO = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.PHOTO}"
        const val SIGNATURE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SIGNATURE}"
        const val SURNAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.SURNAME}"
        const val VALID_FROM = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.VALID_FROM}"
        const val VALID_UNTIL = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.VALID_UNTIL}"
        const val VALIDATION_PHOTO = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.VALIDATION_PHOTO}"
    }

    companion object {
        const val DOCUMENT_TYPE = "MoIdentityCardFront"
        /**
         * The normalized type is the plain type name, so the prefix in NormalizedFieldNames is
         * exactly DOCUMENT_TYPE.
         */
        const val DOCUMENT_NORMALIZED_TYPE = DOCUMENT_TYPE
    }

    override val requiredDocumentType: String get() = DOCUMENT_TYPE

}
