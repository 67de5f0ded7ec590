/*
 * Carries only the UUID of the document to clone.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDCloneDocumentParams(val documentUuid: String = "")
