/*
 * Gives typed, read-only access to the back side of an Italian ID card held in a GenericDocument.
 * During construction it looks up each field by its FieldNames type name and wraps it, leaving the
 * property null when the document lacks that field. It wraps the MRZ and Metadata child documents
 * the same way. The MRZ child is the one part that must be present.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
* Wrapper for the back side of the Italian ID card.
*/
public class ItIdCardBack(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    /**
     * Hands the companion's DOCUMENT_TYPE string to the GenericDocumentWrapper base as the type
     * this wrapper expects.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    /**
    * Address of the ID.
    */
    public val address: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ADDRESS)?.let {
        // Runs only when fieldByTypeName found a matching field; every field property below uses
        // this same lookup-then-wrap step.
        TextFieldWrapper(it)
    }

    /**
    * Barcode of the ID.
    */
    public val barcode: FieldWrapper? = document.fieldByTypeName(FieldNames.BARCODE)?.let {
        // Barcode is wrapped as a plain FieldWrapper rather than a TextFieldWrapper, as
        // validationPhoto is below.
        FieldWrapper(it)
    }

    /**
    * The fiscal code of the ID.
    */
    public val fiscalCode: TextFieldWrapper? = document.fieldByTypeName(FieldNames.FISCAL_CODE)?.let {
        TextFieldWrapper(it)
    }

    /**
    * The issuing authority of the ID.
    */
    public val issuingAuthority: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ISSUING_AUTHORITY)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Parents information of the ID holder.
    */
    public val parents: TextFieldWrapper? = document.fieldByTypeName(FieldNames.PARENTS)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Raw MRZ of the ID.
    */
    public val rawMRZ: TextFieldWrapper? = document.fieldByTypeName(FieldNames.RAW_MRZ)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Remarks of the ID.
    */
    public val remarks: TextFieldWrapper? = document.fieldByTypeName(FieldNames.REMARKS)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Validation photo of the ID.
    */
    public val validationPhoto: FieldWrapper? = document.fieldByTypeName(FieldNames.VALIDATION_PHOTO)?.let {
        FieldWrapper(it)
    }

    /**
    * MRZ data
    */
    public val mrz: MRZ = MRZ(document.childByDocumentType("MRZ")!!)

    /**
    * Metadata of the ID.
    */
    public val metadata: Metadata? = document.childByDocumentType("Metadata")?.let {
        // The MRZ lookup above is forced with !!, so a document without an MRZ child throws a
        // NullPointerException while this wrapper is being built. A missing Metadata child only
        // leaves this property null.
        Metadata(it)
    }

    /**
     * These are the keys passed to fieldByTypeName above, so editing one changes which document
     * field the matching property reads.
     */
    public object FieldNames {

        public const val ADDRESS: String = "Address"

        public const val BARCODE: String = "Barcode"

        public const val FISCAL_CODE: String = "FiscalCode"

        public const val ISSUING_AUTHORITY: String = "IssuingAuthority"

        public const val PARENTS: String = "Parents"

        public const val RAW_MRZ: String = "RawMRZ"

        public const val REMARKS: String = "Remarks"

        public const val VALIDATION_PHOTO: String = "ValidationPhoto"
    }

    /**
     * Each name is DOCUMENT_TYPE, a dot and the field name, e.g. "ItIdCardBack" + "." + "Address"
     * gives "ItIdCardBack.Address". This class never uses them for its own lookups.
     */
    public object NormalizedFieldNames {

        public const val ADDRESS: String = "ItIdCardBack.Address"

        public const val BARCODE: String = "ItIdCardBack.Barcode"

        public const val FISCAL_CODE: String = "ItIdCardBack.FiscalCode"

        public const val ISSUING_AUTHORITY: String = "ItIdCardBack.IssuingAuthority"

        public const val PARENTS: String = "ItIdCardBack.Parents"

        public const val RAW_MRZ: String = "ItIdCardBack.RawMRZ"

        public const val REMARKS: String = "ItIdCardBack.Remarks"

        public const val VALIDATION_PHOTO: String = "ItIdCardBack.ValidationPhoto"
    }

    public companion object {
        /**
         * DOCUMENT_TYPE and DOCUMENT_NORMALIZED_TYPE hold the same string for this card side.
         */
        public const val DOCUMENT_TYPE: String = "ItIdCardBack"

        public const val DOCUMENT_NORMALIZED_TYPE: String = "ItIdCardBack"
    }
}
