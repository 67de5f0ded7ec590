/*
 * Names the target document by UUID and lists the images to add as pages, with the options applied
 * to them.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk_wrapper.arguments.SBImageInput

data class SBDAddPagesOnDocumentParams(
    val documentUuid: String = "",
    val images: List<SBImageInput> = emptyList(),
    val options: SBDAddPageOnDocumentOptions = SBDAddPageOnDocumentOptions(),
)
