/*
 * Gives typed, read-only access to the front side of an Italian ID card held in a GenericDocument.
 * Each property is filled once, in declaration order, while the wrapper is constructed. It takes
 * the field whose type name is the matching FieldNames constant and wraps it, or stays null when
 * the document has no such field. Images such as the photo and signature get a generic
 * FieldWrapper, while all other fields get a TextFieldWrapper. Unlike the back-side wrapper, this
 * one reads no MRZ child, so construction needs no child document to be present.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.FieldWrapper
import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.childByDocumentType
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
* Wrapper for the front side of the Italian ID card.
*/
public class ItIdCardFront(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    /**
     * Reports the companion's DOCUMENT_TYPE to the GenericDocumentWrapper base, tying this wrapper
     * to the "ItIdCardFront" type string.
     */
    override val requiredDocumentType: String
        get() = DOCUMENT_TYPE

    /**
    * Birthdate of the ID.
    */
    public val birthDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.BIRTH_DATE)?.let {
        // Only reached when fieldByTypeName returned a field; the wrapped value is fixed for the
        // life of this object because the property is a val set at construction.
        TextFieldWrapper(it)
    }

    /**
    * The place of birth of the ID.
    */
    public val birthplace: TextFieldWrapper? = document.fieldByTypeName(FieldNames.BIRTHPLACE)?.let {
        TextFieldWrapper(it)
    }

    /**
    * The card access number for the ID.
    */
    public val cardAccessNumber: TextFieldWrapper? = document.fieldByTypeName(FieldNames.CARD_ACCESS_NUMBER)?.let {
        TextFieldWrapper(it)
    }

    /**
    * The expiry date of the ID.
    */
    public val expiryDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.EXPIRY_DATE)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Gender of the ID holder.
    */
    public val gender: TextFieldWrapper? = document.fieldByTypeName(FieldNames.GENDER)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Given names of the ID holder.
    */
    public val givenNames: TextFieldWrapper? = document.fieldByTypeName(FieldNames.GIVEN_NAMES)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Height of the ID holder.
    */
    public val height: TextFieldWrapper? = document.fieldByTypeName(FieldNames.HEIGHT)?.let {
        TextFieldWrapper(it)
    }

    /**
    * The ID number of the ID.
    */
    public val id: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ID)?.let {
        TextFieldWrapper(it)
    }

    /**
    * The issue date of the ID.
    */
    public val issueDate: TextFieldWrapper? = document.fieldByTypeName(FieldNames.ISSUE_DATE)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Nationality of the ID holder.
    */
    public val nationality: TextFieldWrapper? = document.fieldByTypeName(FieldNames.NATIONALITY)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Portrait image of the ID holder.
    */
    public val photo: FieldWrapper? = document.fieldByTypeName(FieldNames.PHOTO)?.let {
        // The portrait is wrapped as a generic FieldWrapper, not a TextFieldWrapper, so callers do
        // not get the text-field view for it.
        FieldWrapper(it)
    }

    /**
    * Place of issue of the ID.
    */
    public val placeOfIssue: TextFieldWrapper? = document.fieldByTypeName(FieldNames.PLACE_OF_ISSUE)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Image containing ID holder signature.
    */
    public val signature: FieldWrapper? = document.fieldByTypeName(FieldNames.SIGNATURE)?.let {
        // Like photo, the signature image is exposed through the generic FieldWrapper rather than
        // as text.
        FieldWrapper(it)
    }

    /**
    * Surname of the ID holder.
    */
    public val surname: TextFieldWrapper? = document.fieldByTypeName(FieldNames.SURNAME)?.let {
        TextFieldWrapper(it)
    }

    /**
    * Metadata of the ID.
    */
    public val metadata: Metadata? = document.childByDocumentType("Metadata")?.let {
        // Metadata is the only child document read on this side, and a missing one leaves the
        // property null instead of failing construction.
        Metadata(it)
    }

    /**
     * These are the type names handed to fieldByTypeName by the properties above; renaming a value
     * changes which document field that property reads.
     */
    public object FieldNames {

        public const val BIRTH_DATE: String = "BirthDate"

        public const val BIRTHPLACE: String = "Birthplace"

        public const val CARD_ACCESS_NUMBER: String = "CardAccessNumber"

        public const val EXPIRY_DATE: String = "ExpiryDate"

        public const val GENDER: String = "Gender"

        public const val GIVEN_NAMES: String = "GivenNames"

        public const val HEIGHT: String = "Height"

        public const val ID: String = "ID"

        public const val ISSUE_DATE: String = "IssueDate"

        public const val NATIONALITY: String = "Nationality"

        public const val PHOTO: String = "Photo"

        public const val PLACE_OF_ISSUE: String = "PlaceOfIssue"

        public const val SIGNATURE: String = "Signature"

        public const val SURNAME: String = "Surname"
    }

    /**
     * Each value is DOCUMENT_TYPE, a dot and the matching FieldNames value, e.g. "ItIdCardFront" +
     * "." + "Surname" gives "ItIdCardFront.Surname". None of them is used for lookups inside this
     * class.
     */
    public object NormalizedFieldNames {

        public const val BIRTH_DATE: String = "ItIdCardFront.BirthDate"

        public const val BIRTHPLACE: String = "ItIdCardFront.Birthplace"

        public const val CARD_ACCESS_NUMBER: String = "ItIdCardFront.CardAccessNumber"

        public const val EXPIRY_DATE: String = "ItIdCardFront.ExpiryDate"

        public const val GENDER: String = "ItIdCardFront.Gender"

        public const val GIVEN_NAMES: String = "ItIdCardFront.GivenNames"

        public const val HEIGHT: String = "ItIdCardFront.Height"

        /**
         * This follows the same prefix rule, giving "ItIdCardFront.ID" from the field name "ID".
         */
        public const val ID: String = "ItIdCardFront.ID"

        public const val ISSUE_DATE: String = "ItIdCardFront.IssueDate"

        public const val NATIONALITY: String = "ItIdCardFront.Nationality"

        public const val PHOTO: String = "ItIdCardFront.Photo"

        public const val PLACE_OF_ISSUE: String = "ItIdCardFront.PlaceOfIssue"

        public const val SIGNATURE: String = "ItIdCardFront.Signature"

        public const val SURNAME: String = "ItIdCardFront.Surname"
    }

    /**
     * DOCUMENT_TYPE drives requiredDocumentType above, and DOCUMENT_NORMALIZED_TYPE holds the same
     * string, which is also the prefix of every NormalizedFieldNames value.
     */
    public companion object {
        public const val DOCUMENT_TYPE: String = "ItIdCardFront"

        public const val DOCUMENT_NORMALIZED_TYPE: String = "ItIdCardFront"
    }
}
