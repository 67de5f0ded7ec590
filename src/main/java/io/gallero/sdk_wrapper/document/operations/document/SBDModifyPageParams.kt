/*
 * Identifies a page within a document by two UUIDs, plus the options to apply.
 */
package io.gallero.sdk_wrapper.document.operations.document

data class SBDModifyPageParams(
    val documentUuid: String = "",
    val pageUuid: String = "",
    val options: SBDModifyPageOptions = SBDModifyPageOptions()
)
