package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.exceptions.OperationCancelledException
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File
import java.io.IOException

interface PdfImagesExtractor {

    companion object {
        /**
         * Default for the quality parameter of the file-writing extract. Because it is private,
         * callers get it only through the default argument and cannot read the value.
         */
        private const val DEFAULT_COMPRESSION_QUALITY = 90

        /**
         * Default scale factor for extracted images.
         */
        const val DEFAULT_SCALING: Float = 2f
    }

    /**
     * Extract images from given Pdf file.
     * Images will be saved to specified output directory.
     *
     * @param pdfFile PDF source file.
     * @param outputDir Output directory for Images.
     * @param prefix Prefix of extracted file names.
     * @param compression File format of extracted images, default is .jpg
     * @param quality Compression quality of extracted images from 0 to 100. Default is 90.
     * @param scaling The scale factor for the extracted image. Default is [DEFAULT_SCALING].
     * @param bitmapConfig Bitmap configuration.
     * @see [Bitmap.Config], default is [Bitmap.Config.ARGB_8888]
     * @param cancelCallback Long operation cancel callback.
     * @param progressCallback Progress callback.
     * @param processingCallback Image processing callback.
     *
     * @return [Result] list of output URIs
     */
    fun extract(
        pdfFile: File,
        outputDir: File,
        prefix: String,
        compression: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = DEFAULT_COMPRESSION_QUALITY,
        scaling: Float = DEFAULT_SCALING,
        bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
        cancelCallback: LongOperationCancelCallback? = null,
        progressCallback: ProgressCallback? = null,
        processingCallback: PdfImageProcessingCallback? = null
    ): Result<List<Uri>>

    /**
     * Extract images from given Pdf file.
     *
     * @param pdfFile PDF source file.
     * @param cancelCallback Long operation cancel callback.
     * @param progressCallback Progress callback.
     * @param processingCallback Image processing callback. Notifies about every processed image.
     *
     * @return [Result] list of extracted [ImageRef]s
     */
    fun extract(
        pdfFile: File,
        cancelCallback: LongOperationCancelCallback? = null,
        progressCallback: ProgressCallback? = null,
        processingCallback: PdfImageProcessingCallback? = null
    ): Result<List<ImageRef>>

    /**
     * Extract images from given Pdf file. This API uses a {@link PdfImageExtractingCallback} for block style processing of the extracted images.
     *
     * @param pdfFile PDF source file
     * @param processingCallback PdfImageExtractingCallback that processes the extracted image. Can modify the extractedImage and return true or false.<br />
     * @return {@link Result}
     */
    fun extract(pdfFile: File, processingCallback: PdfImageExtractingCallback):
        Result<Unit>

    interface PdfImageProcessingCallback {

        /**
         *
         * Called for every extracted document image. Allows further processing with the extracted image.
         *
         * @param extractedImage Currently extracted image to be processed as {@link ImageRef}.

         * @return can modify the extractedImage and return the adjusted {@link ImageRef}.
         */
        fun process(extractedImage: ImageRef): ImageRef
    }

    enum class Type {
        /**
         * Android PdfRenderer API
         */
        ANDROID_PDF_WRITER,

        /**
         * Pdfium native SDK
         */
        PDFIUM
    }

    interface PdfImageExtractingCallback {

        /**
         *
         * Called for every extracted document image. Allows further processing with the extracted image.
         *
         * @param extractedImage Currently extracted image to be processed as {@link ImageRef}.

         * @return true if extraction of images should continue, false if extraction should be cancelled.
         */
        fun process(extractedImage: ImageRef): Boolean
    }

    /**
     * Runs the operation and turns its outcome into a Result instead of throwing. The specific
     * catches must stay before the general Exception, or all of them would be reported as
     * UnknownError.
     */
    fun <T> executeWithResultHandling(operation: () -> T): Result<T> {
        return try {
            Result.Success(operation())
        } catch (ioException: IOException) {
            // Falls back to a fixed text when the exception has no message. The branches below do
            // the same.
            Result.IoError(
                message = ioException.message ?: "Error while converting pdf to images"
            )
        } catch (cancelled: OperationCancelledException) {
            // The cancellation's own message is dropped, so callers always get this fixed text.
            Result.OperationCanceledError(
                message = "PDF extraction was cancelled"
            )
        } catch (securityException: SecurityException) {
            // A denied file access is reported as an invalid argument, not as an I/O error.
            Result.InvalidArgumentError(
                message = securityException.message ?: "File access permission denied"
            )
        } catch (oomException: OutOfMemoryError) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Any other
            // Error is not caught here and reaches the caller.
            Result.OutOfMemoryError(
                message = oomException.message ?: "Out of memory during PDF extraction"
            )
        } catch (exception: Exception) {
            Result.UnknownError(
                message = exception.message ?: "Unknown error during PDF extraction"
            )
        }
    }
}
