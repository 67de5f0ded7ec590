/*
 * Carries the UUID of the document whose existence is being checked.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDDocumentExistParams(
    val documentUuid: String = ""
)
