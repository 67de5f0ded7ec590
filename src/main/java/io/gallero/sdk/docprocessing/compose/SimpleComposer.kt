/*
 * Turns each input form into a list of image loaders and hands them to compose, which draws one
 * PDF page per image. Loaders run one at a time, so each image is decoded only when its page is
 * drawn and is recycled right after. The output goes to the input's outputFile, or else to the
 * file the store strategy gives for the document's id and name.
 */
package io.gallero.sdk.docprocessing.compose

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.pdf.PdfDocument
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.entity.Document
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import java.io.File
import java.io.IOException

/** Writes a PDF with one page per image, each page the size of its image. */
class SimpleComposer(
    private val fileIOProcessor: FileIOProcessor,
    private val documentStoreStrategy: DocumentStoreStrategy,
    private val pageFileStorage: PageFileStorage
) {
    fun composeDocument(document: Document, input: UrisInput): Result<Unit> =
        compose(document, input.outputFile, input.uris.map { uri ->
            {
                // Plain files are decoded from the URI's path; a null from decodeFile becomes an
                // IOException and so an IoError.
                if (input.encrypted) fileIOProcessor.readImage(uri)
                else BitmapFactory.decodeFile(uri.path) ?: throw IOException("Can't decode image $uri")
            }
        })

    fun composeDocument(document: Document, input: PagesInput): Result<Unit> =
        compose(document, input.outputFile, input.pages.map { page ->
            {
                // The document image is used when its file exists; otherwise the page's original
                // image is used.
                val documentImage = pageFileStorage.getImageURI(page.pageId, PageFileType.DOCUMENT)
                fileIOProcessor.readImage(
                    if (File(documentImage.path!!).exists()) documentImage
                    else pageFileStorage.getImageURI(page.pageId, PageFileType.ORIGINAL)
                )
            }
        })

    fun composeDocument(document: Document, input: ImageRefsInput): Result<Unit> =
        compose(document, input.outputFile, input.images.map { image -> { image.toBitmap().getOrThrow() } })

    private fun compose(document: Document, outputFile: File?, images: List<() -> Bitmap>): Result<Unit> = try {
        val file = outputFile ?: documentStoreStrategy.getDocumentFile(document.id, document.name)
        file.parentFile?.mkdirs()
        val pdf = PdfDocument()
        try {
            images.forEachIndexed { index, loadImage ->
                val bitmap = loadImage()
                // Page size is the bitmap's size in pixels, and pages are numbered from 1: a
                // 1200×1600 image makes a 1200×1600 page.
                val page = pdf.startPage(PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, index + 1).create())
                page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                pdf.finishPage(page)
                bitmap.recycle()
            }
            // The file is opened only after every page is drawn, so a failure while loading images
            // leaves any existing file as it was.
            file.outputStream().use { pdf.writeTo(it) }
        } finally {
            pdf.close()
        }
        Result.Success.UNIT
    } catch (failure: Result.Failure) {
        failure
    } catch (e: OutOfMemoryError) {
        Result.OutOfMemoryError(e.message ?: "Out of memory")
    } catch (e: Exception) {
        Result.IoError(e.message ?: "IO error")
    }
}
