/*
 * Holds legacy pages, which have no default and must be given, and an image size limit for
 * building a document.
 */
package io.gallero.sdk_wrapper.document.operations.document

import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.persistence.page.legacy.Page

data class SBDDocumentFromLegacyPagesParams(
    val pages: List<Page>,
    val documentImageSizeLimit: Int = Document.DEFAULT_DOCUMENT_IMAGE_SIZE_LIMIT
)
