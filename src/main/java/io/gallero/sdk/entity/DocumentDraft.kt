package io.gallero.sdk.entity

import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page

/** A document to be made from legacy pages. */
class DocumentDraft(
    val document: Document,
    val pages: List<Page>,
    val pdfConfig: PdfConfiguration = PdfConfiguration.default()
)
