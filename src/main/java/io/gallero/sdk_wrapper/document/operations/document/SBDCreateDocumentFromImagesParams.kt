/*
 * Lists the images for a new document, together with its creation options; both have defaults.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk_wrapper.arguments.SBImageInput

data class SBDCreateDocumentFromImagesParams(
    val images: List<SBImageInput> = emptyList(),
    val options: SBDCreateDocumentOptions = SBDCreateDocumentOptions(),
)
