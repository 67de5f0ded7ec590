/*
 * Bundles settings for document creation: an image size limit, optional filters, a detection flag
 * and straightening parameters.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.documentscanner.DocumentStraighteningParameters
import io.gallero.sdk.imageprocessing.ParametricFilter

/**
 * All fields have defaults, so construction with no arguments works.
 */
data class SBDCreateDocumentOptions(
    val documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT,
    val filters: List<ParametricFilter>? = null,
    val documentDetection: Boolean = true,
    val straighteningParameters: DocumentStraighteningParameters = DocumentStraighteningParameters()
)
