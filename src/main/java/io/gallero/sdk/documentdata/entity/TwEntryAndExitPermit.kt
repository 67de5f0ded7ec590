package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
 * Taiwan Entry And Exit permit
 */
public class TwEntryAndExitPermit(
    document: GenericDocument,
) : GenericDocumentWrapper(document) {

    /**
     * DOCUMENT_NORMALIZED_TYPE is the same string as DOCUMENT_TYPE here. Each NormalizedFieldNames
     * entry is that string, a dot, then the FieldNames entry, so "TwEntryAndExitPermit" and
     * "Remarks" give "TwEntryAndExitPermit.Remarks". FieldNames also declares its own
     * DOCUMENT_TYPE, "DocumentType", which names a field on the card. Inside FieldNames and
     * NormalizedFieldNames, an unqualified DOCUMENT_TYPE resolves to that nested constant, not to
     * this one. References from the class body or from outside must be qualified to get the one
     * they mean. Renaming the document type also requires renaming all eighteen normalized field
     * names.
     */
    public companion object {
        /** Document type. */
        public const val DOCUMENT_TYPE: String = "TwEntryAndExitPermit"

        /** Normalized document type. */
        public const val DOCUMENT_NORMALIZED_TYPE: String = DOCUMENT_TYPE
    }

    /** Document field names. */
    public object FieldNames {
        /** Left barcode. */
        public const val BARCODE_LEFT: String = "BarcodeLeft"
        /** Right barcode. */
        public const val BARCODE_RIGHT: String = "BarcodeRight"
        /** Date of birth. */
        public const val BIRTH_DATE: String = "BirthDate"
        /** Document issuing country code. */
        public const val COUNTRY_CODE: String = "CountryCode"
        /** Country of residency. */
        public const val COUNTRY_OF_RESIDENCY: String = "CountryOfResidency"
        /** Document type. */
        public const val DOCUMENT_TYPE: String = "DocumentType"
        /** Entry inspection. */
        public const val ENTRY_INSPECTION: String = "EntryInspection"
        /** Exit inspection. */
        public const val EXIT_INSPECTION: String = "ExitInspection"
        /** Date of expiry. */
        public const val EXPIRY_DATE: String = "ExpiryDate"
        /** Sex. */
        public const val GENDER: String = "Gender"
        /** First name(s). */
        public const val GIVEN_NAMES: String = "GivenNames"
        /** ID number. */
        public const val ID: String = "ID"
        /** Date of issue. */
        public const val ISSUE_DATE: String = "IssueDate"
        /** Passport number. */
        public const val PASSPORT_NUMBER: String = "PassportNumber"
        /** Personal number. */
        public const val PERSONAL_NUMBER: String = "PersonalNumber"
        /** Owner portrait. */
        public const val PHOTO: String = "Photo"
        /** Raw MRZ. */
        public const val RAW_MRZ: String = "RawMRZ"
        /** Remarks. */
        public const val REMARKS: String = "Remarks"
    }

    /** Normalized document field names. */
    public object NormalizedFieldNames {
        /** Left barcode. */
        public const val BARCODE_LEFT: String = "TwEntryAndExitPermit.BarcodeLeft"
        /** Right barcode. */
        public const val BARCODE_RIGHT: String = "TwEntryAndExitPermit.BarcodeRight"
        /** Date of birth. */
        public const val BIRTH_DATE: String = "TwEntryAndExitPermit.BirthDate"
        /** Document issuing country code. */
        public const val COUNTRY_CODE: String = "TwEntryAndExitPermit.CountryCode"
        /** Country of residency. */
        public const val COUNTRY_OF_RESIDENCY: String = "TwEntryAndExitPermit.CountryOfResidency"
        /** Document type. */
        public const val DOCUMENT_TYPE: String = "TwEntryAndExitPermit.DocumentType"
        /** Entry inspection. */
        public const val ENTRY_INSPECTION: String = "TwEntryAndExitPermit.EntryInspection"
        /** Exit inspection. */
        public const val EXIT_INSPECTION: String = "TwEntryAndExitPermit.ExitInspection"
        /** Date of expiry. */
        public const val EXPIRY_DATE: String = "TwEntryAndExitPermit.ExpiryDate"
        /** Sex. */
        public const val GENDER: String = "TwEntryAndExitPermit.Gender"
        /** First name(s). */
        public const val GIVEN_NAMES: String = "TwEntryAndExitPermit.GivenNames"
        /** ID number. */
        public const val ID: String = "TwEntryAndExitPermit.ID"
        /** Date of issue. */
        public const val ISSUE_DATE: String = "TwEntryAndExitPermit.IssueDate"
        /** Passport number. */
        public const val PASSPORT_NUMBER: String = "TwEntryAndExitPermit.PassportNumber"
        /** Personal number. */
        public const val PERSONAL_NUMBER: String = "TwEntryAndExitPermit.PersonalNumber"
        /** Owner portrait. */
        public const val PHOTO: String = "TwEntryAndExitPermit.Photo"
        /** Raw MRZ. */
        public const val RAW_MRZ: String = "TwEntryAndExitPermit.RawMRZ"
        /** Remarks. */
        public const val REMARKS: String = "TwEntryAndExitPermit.Remarks"
    }

    /** Left barcode. */
    public val barcodeLeft: FieldWrapper? =
        document.fieldByTypeName(FieldNames.BARCODE_LEFT)?.let(::FieldWrapper)
    /** Right barcode. */
    public val barcodeRight: FieldWrapper? =
        document.fieldByTypeName(FieldNames.BARCODE_RIGHT)?.let(::FieldWrapper)
    /** Date of birth. */
    public val birthDate: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.BIRTH_DATE)!!.let(::TextFieldWrapper)
    /** Document issuing country code. */
    public val countryCode: TextFieldWrapper? =
        document.fieldByTypeName(FieldNames.COUNTRY_CODE)?.let(::TextFieldWrapper)
    /** Country of residency. */
    public val countryOfResidency: TextFieldWrapper? =
        document.fieldByTypeName(FieldNames.COUNTRY_OF_RESIDENCY)?.let(::TextFieldWrapper)
    /** Document type. */
    public val documentType: TextFieldWrapper? =
        document.fieldByTypeName(FieldNames.DOCUMENT_TYPE)?.let(::TextFieldWrapper)
    /** Entry inspection. */
    public val entryInspection: FieldWrapper? =
        document.fieldByTypeName(FieldNames.ENTRY_INSPECTION)?.let(::FieldWrapper)
    /** Exit inspection. */
    public val exitInspection: FieldWrapper? =
        document.fieldByTypeName(FieldNames.EXIT_INSPECTION)?.let(::FieldWrapper)
    /** Date of expiry. */
    public val expiryDate: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.EXPIRY_DATE)!!.let(::TextFieldWrapper)
    /** Sex. */
    public val gender: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.GENDER)!!.let(::TextFieldWrapper)
    /** First name(s). */
    public val givenNames: TextFieldWrapper? =
        document.fieldByTypeName(FieldNames.GIVEN_NAMES)?.let(::TextFieldWrapper)
    /** ID number. */
    public val id: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.ID)!!.let(::TextFieldWrapper)
    /** Date of issue. */
    public val issueDate: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.ISSUE_DATE)!!.let(::TextFieldWrapper)
    /** Passport number. */
    public val passportNumber: TextFieldWrapper? =
        document.fieldByTypeName(FieldNames.PASSPORT_NUMBER)?.let(::TextFieldWrapper)
    /** Personal number. */
    public val personalNumber: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.PERSONAL_NUMBER)!!.let(::TextFieldWrapper)
    /** Owner portrait. */
    public val photo: FieldWrapper =
        document.fieldByTypeName(FieldNames.PHOTO)!!.let(::FieldWrapper)
    /** Raw MRZ. */
    public val rawMRZ: FieldWrapper? =
        document.fieldByTypeName(FieldNames.RAW_MRZ)?.let(::FieldWrapper)
    /** Remarks. */
    public val remarks: TextFieldWrapper? =
        document.fieldByTypeName(FieldNames.REMARKS)?.let(::TextFieldWrapper)
    /** MRZ record. */
    public val mrz: MRZ = MRZ(document.childByDocumentType("MRZ")!!)
    /**
     * A [GenericDocument] object representing a child
     * [Metadata] element.
     */
    public val metadata: Metadata = Metadata(document.childByDocumentType("Metadata")!!)

    /**
     * Only birthDate, expiryDate, gender, id, issueDate, personalNumber, photo and the "MRZ" and
     * "Metadata" children use !!. A document missing any of these throws NullPointerException
     * during construction. The other ten fields use ?. and are simply null when absent, so callers
     * must null-check them. Moving a field between these groups changes both its declared type and
     * whether construction can fail. Here rawMRZ, the two barcodes, both inspections and photo are
     * plain FieldWrapper, so they lack text accessors. By contrast, TrIdCardBack wraps its rawMRZ
     * as TextFieldWrapper.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_NORMALIZED_TYPE
}
