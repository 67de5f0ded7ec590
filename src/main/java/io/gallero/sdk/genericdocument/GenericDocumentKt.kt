/*
 * Extension lookups that pick a document's fields or child documents by type name, returning
 * either the first match or every match.
 */
package io.gallero.sdk.genericdocument

/**
 * Any exact type-name match wins over an earlier field whose commonType name matches.
 */
fun GenericDocument.fieldByTypeName(name: String): Field? =
    this.fields.firstOrNull { it.type.name == name } ?: this.fields.firstOrNull {
        it.type.commonType?.name == name
    }

fun GenericDocument.fieldsByTypeName(name: String): List<Field> =
    this.fields.filter { it.type.name == name }

fun GenericDocument.childByDocumentType(name: String): GenericDocument? =
    this.children.firstOrNull { it.type.name == name }

fun GenericDocument.childrenByDocumentType(name: String): List<GenericDocument> =
    this.children.filter { it.type.name == name }
