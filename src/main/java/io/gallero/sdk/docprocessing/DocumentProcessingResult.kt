/*
 * Bundles the processed document entity, its pages and the composed output file.
 */
package io.gallero.sdk.docprocessing

import io.gallero.sdk.persistence.page.legacy.Page

import java.io.File

internal data class DocumentProcessingResult(
    val document: io.gallero.sdk.entity.Document,
    val pages: List<Page>,
    val documentFile: File
)
