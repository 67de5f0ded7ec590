package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
 * Turkish Identity Card, second (verso) page.
 */
public class TrIdCardBack(
    document: GenericDocument,
) : GenericDocumentWrapper(document) {

    /**
     * The normalized type is the same string as DOCUMENT_TYPE. Each entry in NormalizedFieldNames
     * is that string, a dot, then the matching FieldNames entry. For example, "TrIdCardBack" + "."
     * + "Barcode" gives "TrIdCardBack.Barcode". Renaming the type therefore means renaming every
     * normalized field name along with it.
     */
    public companion object {
        /** Document type. */
        public const val DOCUMENT_TYPE: String = "TrIdCardBack"

        /** Normalized document type. */
        public const val DOCUMENT_NORMALIZED_TYPE: String = DOCUMENT_TYPE
    }

    /** Document field names. */
    public object FieldNames {
        /** 2D barcode encoded barcode data. */
        public const val BARCODE: String = "Barcode"
        /** Father's name. */
        public const val FATHERS_NAME: String = "FathersName"
        /** Issuing authority. */
        public const val ISSUING_AUTHORITY: String = "IssuingAuthority"
        /** Mother's name. */
        public const val MOTHERS_NAME: String = "MothersName"
        /** MRZ raw data. */
        public const val RAW_MRZ: String = "RawMRZ"
    }

    /** Normalized document field names. */
    public object NormalizedFieldNames {
        /** 2D barcode encoded barcode data. */
        public const val BARCODE: String = "TrIdCardBack.Barcode"
        /** Father's name. */
        public const val FATHERS_NAME: String = "TrIdCardBack.FathersName"
        /** Issuing authority. */
        public const val ISSUING_AUTHORITY: String = "TrIdCardBack.IssuingAuthority"
        /** Mother's name. */
        public const val MOTHERS_NAME: String = "TrIdCardBack.MothersName"
        /** MRZ raw data. */
        public const val RAW_MRZ: String = "TrIdCardBack.RawMRZ"
    }

    /** 2D barcode encoded barcode data. */
    public val barcode: FieldWrapper =
        document.fieldByTypeName(FieldNames.BARCODE)!!.let(::FieldWrapper)
    /** Father's name. */
    public val fathersName: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.FATHERS_NAME)!!.let(::TextFieldWrapper)
    /** Issuing authority. */
    public val issuingAuthority: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.ISSUING_AUTHORITY)!!.let(::TextFieldWrapper)
    /** Mother's name. */
    public val mothersName: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.MOTHERS_NAME)!!.let(::TextFieldWrapper)
    /** MRZ raw data. */
    public val rawMRZ: TextFieldWrapper =
        document.fieldByTypeName(FieldNames.RAW_MRZ)!!.let(::TextFieldWrapper)
    /** MRZ record. */
    public val mrz: MRZ = MRZ(document.childByDocumentType("MRZ")!!)
    /**
     * A [GenericDocument] object representing a child
     * [Metadata] element.
     */
    public val metadata: Metadata = Metadata(document.childByDocumentType("Metadata")!!)

    /**
     * Every property above is read once, at construction, with !!. A document lacking any of the
     * five fields, or the "MRZ" or "Metadata" child, throws NullPointerException before this
     * wrapper exists. Barcode is wrapped as a plain FieldWrapper and the rest as TextFieldWrapper,
     * so only those expose text accessors.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_NORMALIZED_TYPE
}
