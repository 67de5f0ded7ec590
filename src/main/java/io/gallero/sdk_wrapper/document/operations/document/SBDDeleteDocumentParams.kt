/*
 * Carries the UUID of the document that a delete request targets.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDDeleteDocumentParams(
    val documentUuid: String = ""
)
