/*
 * Carries the UUID of the document whose pages should all be removed.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDRemoveAllPagesFromDocumentParams(
    val documentUuid: String = "",
)
