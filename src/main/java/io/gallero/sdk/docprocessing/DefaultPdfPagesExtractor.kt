/*
 * Imports a PDF as pages. Each page is rendered to a bitmap at the given scale and optionally
 * passed through a processing callback. The result is stored in the legacy page file storage as an
 * imported image, and the returned id is collected. Cancellation is checked before every page, and
 * a cancelled run deletes every page it already stored and then throws. extract runs this work
 * inside the inherited executeWithResultHandling.
 */
package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import io.gallero.common.Result
import io.gallero.page.PageImageSource
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.pdf.DefaultPdfImagesExtractor
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.persistence.page.legacy.PageFileStorage
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback

import java.io.File

internal class DefaultPdfPagesExtractor(val pageFileStorage: PageFileStorage) : DefaultPdfImagesExtractor(), PdfPagesExtractor {

    private fun extractPages(
        file: File,
        scaling: Float,
        bitmapConfig: Bitmap.Config,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback?,
    ): MutableList<String> {
        // pdf pages uuid list
        val pdfPagesUuid = mutableListOf<String>()
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { pdfRenderer ->
            for (pagePosition in 0 until pdfRenderer.pageCount) {
                // Because this check runs before each page is opened, a cancel takes effect at the
                // next page boundary rather than mid-render.
                if (cancelCallback?.isCanceled == true) {
                    break
                }

                val page = pdfRenderer.openPage(pagePosition)
                val pdfPageBitmap = try {
                    val (width, height) = calculatePageSize(scaling, page)
                    renderBitmap(width, height, bitmapConfig, page)
                } finally {
                    // The page is closed before the next openPage, since a PdfRenderer keeps only one
                    // page open at a time.
                    page.close()
                }

                // apply processing logic to pdf page
                processImageFromBitmap(pdfPageBitmap, processingCallback)?.also { processedImage ->
                    val bitmap = processedImage.toBitmap().getOrThrow()
                    val uuid = pageFileStorage.add(bitmap, PageImageSource.IMPORTED)
                    pdfPagesUuid.add(uuid)
                    bitmap.recycle()
                    processedImage.close()
                }
                // Reports the zero-based position and the total; for example, a 3-page file
                // reports (0, 3), (1, 3) and (2, 3).
                progressCallback?.onPageProcessed(pagePosition, pdfRenderer.pageCount)
            }
        }

        // Checking again after the loop also catches a cancel that arrived during the last page.
        // Removing the stored ids leaves no partial import behind.
        cancelCallback?.takeIf { it.isCanceled == true }?.let {
            pdfPagesUuid.forEach {
                pageFileStorage.remove(it)
            }
            pdfPagesUuid.clear()
            throw OperationCancelledException()
        }

        return pdfPagesUuid
    }

    override fun extract(
        pdfFile: File,
        scaling: Float,
        bitmapConfig: Bitmap.Config,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback?,
    ): Result<List<String>> {
        return executeWithResultHandling {
            extractPages(pdfFile, scaling, bitmapConfig, cancelCallback, progressCallback, processingCallback)
        }
    }
}
