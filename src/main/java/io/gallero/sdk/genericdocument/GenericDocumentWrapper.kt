/*
 * Base for typed views of a GenericDocument. A subclass that overrides requiredDocumentType makes
 * construction throw an Error when the document's type name differs from it.
 */
package io.gallero.sdk.genericdocument

public open class GenericDocumentWrapper(public val document: GenericDocument) {
    init {
        if (requiredDocumentType != null && document.type.name != requiredDocumentType) {
            throw Error("Document wrapper expects $requiredDocumentType document type but was given ${document.type}")
        }
    }

    protected open val requiredDocumentType: String? get() = null
}
