package io.gallero.sdk.pdfgeneration

/** How PDFs are made: each image on a page of its own size. */
class PdfConfiguration {
    companion object {
        @JvmStatic
        fun default(): PdfConfiguration = PdfConfiguration()
    }
}
