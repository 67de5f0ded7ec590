/*
 * Renders each page of a PDF with the platform PdfRenderer into a white-backed bitmap, turns the
 * bitmap into an ImageRef, and then saves it as a file, collects it into a list, or hands it to a
 * per-page callback. Each public extract overload wraps one private page loop in
 * executeWithResultHandling. Every loop opens one page, sizes and renders the bitmap, and closes
 * the page before doing any more work. The file loop and the list loop check the cancel flag
 * before each page and report progress after it. Both turn an IOException into a
 * PdfImportException.
 */
package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.ParcelFileDescriptor
import io.gallero.common.Result
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.exceptions.docprocessing.PdfImportException
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.SaveImageOptions
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import io.gallero.sdk.util.log.LoggerProvider
import java.io.File
import java.io.IOException
import java.util.Locale

open class DefaultPdfImagesExtractor : PdfImagesExtractor {

    /**
     * Deletes each file through its URI path and clears the list so the caller gets nothing back.
     * A file that fails to delete only logs a warning, and the remaining files are still tried.
     */
    private fun cleanupFilesOnCancellation(resultUris: MutableList<Uri>) {
        resultUris.forEach { uri ->
            val file = java.io.File(uri.path.toString())
            if (!file.delete()) {
                LoggerProvider.getLogger().w(DefaultPdfImagesExtractor::class.java.simpleName, "Failed to delete file: ${uri.path}")
            }
        }
        resultUris.clear()
    }

    /**
     * Closes every collected ref and then empties the list; runs both on cancellation and on
     * IOException.
     */
    private fun cleanupImageRefs(resultImageRefs: MutableList<ImageRef>) {
        resultImageRefs.forEach { it.close() }
        resultImageRefs.clear()
    }

    /**
     * Returns the URIs in page order, one file per rendered page, written into outputDir.
     */
    private fun extractToFiles(
        pdfFile: java.io.File,
        outputDir: java.io.File,
        prefix: String,
        compression: Bitmap.CompressFormat,
        quality: Int,
        scaling: Float,
        bitmapConfig: Bitmap.Config,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback?
    ): List<Uri> {
        val resultUris = mutableListOf<Uri>()
        try {
            PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)).use { pdfRenderer ->
                var currentPage = 0
                // Stops at the last page or as soon as the cancel flag is seen; pages already
                // saved stay on disk until the check after the loop.
                while (currentPage < pdfRenderer.pageCount && (cancelCallback == null || !cancelCallback.isCanceled)) {
                    val page = pdfRenderer.openPage(currentPage)
                    val outBitmap = try {
                        val (width, height) = calculatePageSize(scaling, page)
                        renderBitmap(width, height, bitmapConfig, page)
                    } finally {
                        page.close()
                    }

                    // use closes the ImageRef after it is saved, so only the file outlives the
                    // iteration.
                    processImageFromBitmap(outBitmap, processingCallback).use { imageRef ->
                        val savedFile = saveImageRefToFile(imageRef, outputDir, prefix, currentPage + 1, compression, quality)
                        if (savedFile != null) {
                            resultUris.add(Uri.fromFile(savedFile))
                        }
                    }

                    // Progress gets the zero-based index and the total, e.g. 0 and 5 for the first
                    // of five pages.
                    progressCallback?.onPageProcessed(currentPage, pdfRenderer.pageCount)
                    currentPage++
                }
            }

            // Runs even when the loop reached the last page, so a cancel raised after page 3 of 10
            // deletes those three files before throwing.
            if (cancelCallback?.isCanceled == true) {
                cleanupFilesOnCancellation(resultUris)
                throw OperationCancelledException()
            }
        } catch (ex: IOException) {
            // Falls back to a fixed message when the IOException has none.
            throw PdfImportException(ex.message ?: "Error while converting pdf to images")
        }

        return resultUris
    }

    /**
     * Renders at a fixed scale of 2 with ARGB_8888, and returns refs the caller must close.
     */
    private fun extractToImageRefs(
        pdfFile: java.io.File,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback?
    ): List<ImageRef> {
        val resultImageRefs = mutableListOf<ImageRef>()
        try {
            PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)).use { pdfRenderer ->
                var currentPage = 0
                while (currentPage < pdfRenderer.pageCount && (cancelCallback == null || !cancelCallback.isCanceled)) {
                    val page = pdfRenderer.openPage(currentPage)
                    val outBitmap = try {
                        // Scale 2 turns a 612 x 792 page into a 1224 x 1584 bitmap.
                        val (width, height) = calculatePageSize(2f, page)
                        renderBitmap(width, height, Bitmap.Config.ARGB_8888, page)
                    } finally {
                        page.close()
                    }

                    val sourceImageRef = ImageRef.fromBitmap(outBitmap)
                    outBitmap.recycle()

                    // If processingCallback is provided, process the image ref and get a new one.
                    // When the processingCallback is null or returns the same image ref, the caller is responsible for closing it.
                    val resultImageRef = processingCallback?.process(sourceImageRef) ?: sourceImageRef
                    resultImageRefs.add(resultImageRef)

                    // We shouldn't close the source image ref if it is the same object as the result image.
                    if (resultImageRef != sourceImageRef) {
                        sourceImageRef.close()
                    }

                    progressCallback?.onPageProcessed(currentPage, pdfRenderer.pageCount)
                    currentPage++
                }
            }

            // Refs produced before the cancel are closed so none are returned or leaked.
            if (cancelCallback?.isCanceled == true) {
                cleanupImageRefs(resultImageRefs)
                throw OperationCancelledException()
            }
        } catch (ex: IOException) {
            // Refs produced before the I/O error are closed before the error is rethrown.
            cleanupImageRefs(resultImageRefs)
            throw PdfImportException(ex.message ?: "Error while converting pdf to images")
        }

        return resultImageRefs
    }

    /**
     * Has no cancel or progress handling; the callback's boolean return is the only way to stop
     * early. The method never closes the ImageRef it passes, so the callback owns it.
     */
    private fun extractWithProcessingBlock(
        pdfFile: java.io.File,
        processingCallback: PdfImagesExtractor.PdfImageExtractingCallback
    ) {
        try {
            PdfRenderer(ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)).use { pdfRenderer ->
                var currentPage = 0
                while (currentPage < pdfRenderer.pageCount) {
                    val page = pdfRenderer.openPage(currentPage)
                    val outBitmap = try {
                        val (width, height) = calculatePageSize(2f, page)
                        renderBitmap(width, height, Bitmap.Config.ARGB_8888, page)
                    } finally {
                        page.close()
                    }

                    val imageRef = ImageRef.fromBitmap(outBitmap)
                    outBitmap.recycle()

                    val shouldContinue = processingCallback.process(imageRef)
                    if (!shouldContinue) {
                        // Returning false leaves the remaining pages unrendered.
                        break
                    }

                    currentPage++
                }
            }
        } catch (ex: IOException) {
            throw PdfImportException(ex.message ?: "Error while extracting images from PDF")
        }
    }

    private fun saveImageRefToFile(
        imageRef: ImageRef,
        outputDir: java.io.File,
        prefix: String,
        pageNumber: Int,
        compression: Bitmap.CompressFormat,
        quality: Int
    ): java.io.File {
        // compression only picks the file extension here; quality is the only value put into
        // SaveImageOptions.
        val fileName = calculateFileName(prefix, pageNumber, compression)
        val outFile = outputDir.resolve(fileName)
        val options = SaveImageOptions().apply {
            this.quality = quality
        }
        // A failed save throws out of the page loop and ends the whole extraction.
        imageRef.saveImage(outFile.absolutePath, options).getOrThrow()
        return outFile
    }

    fun calculateFileName(
        prefix: String,
        pageNumber: Int,
        format: Bitmap.CompressFormat
    ): String {
        // For example, prefix "page", page 3 and JPEG give "page_3.jpeg". Locale.ROOT keeps the
        // lowercasing independent of the device locale.
        return prefix + "_" + pageNumber + "." + format.name.lowercase(Locale.ROOT)
    }

    fun calculatePageSize(scaling: Float, page: PdfRenderer.Page): Pair<Int, Int> {
        // toInt truncates: a 595-point-wide page at scale 1.5 gives 892.5, which becomes 892. A
        // scale of zero or less yields a size that Bitmap.createBitmap rejects.
        val width = (page.width * scaling).toInt()
        val height = (page.height * scaling).toInt()
        return Pair(width, height)
    }

    override fun extract(
        pdfFile: File,
        outputDir: File,
        prefix: String,
        compression: Bitmap.CompressFormat,
        quality: Int,
        scaling: Float,
        bitmapConfig: Bitmap.Config,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback?
    ): Result<List<Uri>> {
        return executeWithResultHandling {
            extractToFiles(
                pdfFile,
                outputDir,
                prefix,
                compression,
                quality,
                scaling,
                bitmapConfig,
                cancelCallback,
                progressCallback,
                processingCallback
            )
        }
    }

    fun renderBitmap(
        width: Int,
        height: Int,
        bitmapConfig: Bitmap.Config,
        page: PdfRenderer.Page
    ): Bitmap {
        val outBitmap = Bitmap.createBitmap(width, height, bitmapConfig)
        // The white fill gives pages without a background a white base instead of transparent
        // pixels.
        outBitmap.eraseColor(Color.WHITE)
        // Null clip and transform stretch the page to fill the whole bitmap.
        page.render(outBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        return outBitmap
    }

    /**
     * Always recycles the given bitmap and returns a ref owned by the caller. When the callback
     * returns null, the source ref is used; when it returns a different ref, the source is closed.
     */
    fun processImageFromBitmap(
        bitmap: Bitmap,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback?
    ): ImageRef {

        if (processingCallback != null) {
            // If processingCallback is provided, process the image ref and get a new one.
            // Then, close the source image ref (if it is not the same as resultImageRef)
            val sourceImageRef = ImageRef.fromBitmap(bitmap)
            bitmap.recycle()
            val resultImageRef = processingCallback.process(sourceImageRef) ?: sourceImageRef

            if (sourceImageRef != resultImageRef) {
                sourceImageRef.close()
            }

            return resultImageRef
        } else {
            // If processingCallback is not provided, return the new image ref and recycle the bitmap
            return ImageRef.fromBitmap(bitmap).also { bitmap.recycle() }
        }

    }

    /**
     * The returned refs belong to the caller and must be closed.
     */
    override fun extract(
        pdfFile: File,
        cancelCallback: LongOperationCancelCallback?,
        progressCallback: ProgressCallback?,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback?
    ): Result<List<ImageRef>> {
        return executeWithResultHandling {
            extractToImageRefs(
                pdfFile,
                cancelCallback,
                progressCallback,
                processingCallback
            )
        }
    }

    override fun extract(
        pdfFile: File,
        processingCallback: PdfImagesExtractor.PdfImageExtractingCallback
    ): Result<Unit> {
        return executeWithResultHandling {
            extractWithProcessingBlock(pdfFile, processingCallback)
        }
    }
}
