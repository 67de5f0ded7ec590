/*
 * Wraps a generic document of type ParsedDeAddress and exposes its five address fields as nullable
 * TextFieldWrapper properties. Each property is looked up once, at construction, by its FieldNames
 * type name. NormalizedFieldNames builds type-qualified keys, and requiredDocumentType returns
 * DOCUMENT_TYPE.
 */
package io.gallero.sdk.documentdata.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.fieldByTypeName

class ParsedDeAddress(
    document: GenericDocument
) : GenericDocumentWrapper(document) {

    /**
     * Each property is null when the document holds no field with that type name. Unlike the card
     * wrappers, no Metadata child is looked up here.
     */
    val district = document.fieldByTypeName(FieldNames.DISTRICT)?.let { TextFieldWrapper(it) }
    val districtAddition = document.fieldByTypeName(FieldNames.DISTRICT_ADDITION)?.let { TextFieldWrapper(it) }
    val houseNumber = document.fieldByTypeName(FieldNames.HOUSE_NUMBER)?.let { TextFieldWrapper(it) }
    val postalCode = document.fieldByTypeName(FieldNames.POSTAL_CODE)?.let { TextFieldWrapper(it) }
    val streetName = document.fieldByTypeName(FieldNames.STREET_NAME)?.let { TextFieldWrapper(it) }

    object FieldNames {
        const val DISTRICT = "District"
        const val DISTRICT_ADDITION = "DistrictAddition"
        const val HOUSE_NUMBER = "HouseNumber"
        const val POSTAL_CODE = "PostalCode"
        const val STREET_NAME = "StreetName"
    }

    object NormalizedFieldNames {
        /**
         * For example, DISTRICT_ADDITION becomes "ParsedDeAddress.DistrictAddition", because the
         * normalized type equals DOCUMENT_TYPE.
         */
        const val DISTRICT = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.DISTRICT}"
        const val DISTRICT_ADDITION = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.DISTRICT_ADDITION}"
        const val HOUSE_NUMBER = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.HOUSE_NUMBER}"
        const val POSTAL_CODE = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.POSTAL_CODE}"
        const val STREET_NAME = "${DOCUMENT_NORMALIZED_TYPE}.${FieldNames.STREET_NAME}"
    }

    companion object {
        const val DOCUMENT_TYPE = "ParsedDeAddress"
        const val DOCUMENT_NORMALIZED_TYPE = DOCUMENT_TYPE
    }

    override val requiredDocumentType: String get() = DOCUMENT_TYPE
}
