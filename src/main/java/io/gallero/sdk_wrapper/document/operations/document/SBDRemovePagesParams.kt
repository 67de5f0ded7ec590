/*
 * Names a document by UUID and the UUIDs of pages to remove.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDRemovePagesParams(
    val documentUuid: String = "",
    val pageUuids: List<String> = emptyList(),
)
