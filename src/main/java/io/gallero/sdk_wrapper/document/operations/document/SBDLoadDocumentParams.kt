/*
 * Carries the UUID of the document that should be loaded.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDLoadDocumentParams(
    val documentUuid: String = ""
)
