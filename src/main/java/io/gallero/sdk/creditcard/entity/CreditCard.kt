package io.gallero.sdk.creditcard.entity

import io.gallero.sdk.genericdocument.GenericDocument
import io.gallero.sdk.genericdocument.GenericDocumentWrapper
import io.gallero.sdk.genericdocument.TextFieldWrapper
import io.gallero.sdk.genericdocument.fieldByTypeName

/**
 * Typed view over a generic document of type "CreditCard"; the card number is null when the
 * document has no such field.
 */
class CreditCard(document: GenericDocument) : GenericDocumentWrapper(document) {
    val cardNumber = document.fieldByTypeName(FieldNames.CARD_NUMBER)?.let { TextFieldWrapper(it) }

    object FieldNames {
        const val CARD_NUMBER = "CardNumber"
    }
}
