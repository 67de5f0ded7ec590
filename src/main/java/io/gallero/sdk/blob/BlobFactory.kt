package io.gallero.sdk.blob

import io.gallero.sdk.entity.Blob
import java.io.File
import java.io.IOException

/**
 * Lists the blobs of a type, taken from the OCR blobs directory the application names: its OCR
 * language files and the PDF font, each to be placed in the blobs directory.
 */
class BlobFactory(private val ocrBlobsSource: File?, private val blobsDirectory: File) {

    @Throws(IOException::class)
    fun getBlobsForType(type: BlobType): Collection<Blob> = when (type) {
        BlobType.OCR_BLOBS -> (ocrBlobsSource?.listFiles { f -> f.name.endsWith(".traineddata") }
            ?: throw IOException("No OCR blobs in $ocrBlobsSource"))
            .map { Blob(File(File(blobsDirectory, "ocr"), it.name).path, it.path) }
        BlobType.PDF_FONT -> listOf(Blob(File(blobsDirectory, PDF_FONT).path, File(ocrBlobsSource ?: throw IOException("No OCR blobs directory"), PDF_FONT).path))
    }

    private companion object {
        const val PDF_FONT = "pdf_font.ttf"
    }
}
