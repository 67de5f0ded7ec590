package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
 * Turkish Identity Card, first (recto) page.
 */
public class TrIdCardFront(
    document: GenericDocument,
) : GenericDocumentWrapper(document) {

    /**
     * DOCUMENT_NORMALIZED_TYPE is the same string as DOCUMENT_TYPE. Each NormalizedFieldNames
     * entry is that type, a dot, and the FieldNames entry of the same name, so "TrIdCardFront" and
     * "Surname" give "TrIdCardFront.Surname". The two objects must list the same keys with
     * matching suffixes. Changing the type string means changing all nine normalized names too.
     */
    public companion object {
        /** Document type. */
        public const val DOCUMENT_TYPE: String = "TrIdCardFront"

        /** Normalized document type. */
        public const val DOCUMENT_NORMALIZED_TYPE: String = DOCUMENT_TYPE
    }

    /** Document field names. */
    public object FieldNames {
        /** Date of birth. */
        public const val BIRTH_DATE: String = "BirthDate"
        /** Date of expiry. */
        public const val EXPIRY_DATE: String = "ExpiryDate"
        /** Sex. */
        public const val GENDER: String = "Gender"
        /** First name(s). */
        public const val GIVEN_NAMES: String = "GivenNames"
        /** ID number. */
        public const val ID: String = "ID"
        /** Nationality. */
        public const val NATIONALITY: String = "Nationality"
        /** Personal number. */
        public const val PERSONAL_NUMBER: String = "PersonalNumber"
        /** Owner's signature. */
        public const val SIGNATURE: String = "Signature"
        /** Last name(s). */
        public const val SURNAME: String = "Surname"
    }

    /** Normalized document field names. */
    public object NormalizedFieldNames {
        /** Date of birth. */
        public const val BIRTH_DATE: String = "TrIdCardFront.BirthDate"
        /** Date of expiry. */
        public const val EXPIRY_DATE: String = "TrIdCardFront.ExpiryDate"
        /** Sex. */
        public const val GENDER: String = "TrIdCardFront.Gender"
        /** First name(s). */
        public const val GIVEN_NAMES: String = "TrIdCardFront.GivenNames"
        /** ID number. */
        public const val ID: String = "TrIdCardFront.ID"
        /** Nationality. */
        public const val NATIONALITY: String = "TrIdCardFront.Nationality"
        /** Personal number. */
        public const val PERSONAL_NUMBER: String = "TrIdCardFront.PersonalNumber"
        /** Owner's signature. */
        public const val SIGNATURE: String = "TrIdCardFront.Signature"
        /** Last name(s). */
        public const val SURNAME: String = "TrIdCardFront.Surname"
    }

    /** Date of birth. */
    public val birthDate: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.BIRTH_DATE)!!.let(::TextFieldWrapper)
    /** Date of expiry. */
    public val expiryDate: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.EXPIRY_DATE)!!.let(::TextFieldWrapper)
    /** Sex. */
    public val gender: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.GENDER)!!.let(::TextFieldWrapper)
    /** First name(s). */
    public val givenNames: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.GIVEN_NAMES)!!.let(::TextFieldWrapper)
    /** ID number. */
    public val id: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.ID)!!.let(::TextFieldWrapper)
    /** Nationality. */
    public val nationality: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.NATIONALITY)!!.let(::TextFieldWrapper)
    /** Personal number. */
    public val personalNumber: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.PERSONAL_NUMBER)!!.let(::TextFieldWrapper)
    /** Owner's signature. */
    public val signature: FieldWrapper =
        document.fieldByTypeName(FieldNames.SIGNATURE)!!.let(::FieldWrapper)
    /** Last name(s). */
    public val surname: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.SURNAME)!!.let(::TextFieldWrapper)
    /**
     * A [GenericDocument] object representing a child
     * [Metadata] element.
     */
    public val metadata: Metadata = Metadata(document.childByDocumentType("Metadata")!!)

    /**
     * All nine fields and the "Metadata" child are required. Each is looked up with !! while the
     * object is built, so one missing entry makes the constructor throw NullPointerException.
     * Unlike the back page, this page reads no "MRZ" child. Signature is a plain FieldWrapper,
     * while every other field is a TextFieldWrapper.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_NORMALIZED_TYPE
}
