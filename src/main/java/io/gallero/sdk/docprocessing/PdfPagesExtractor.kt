package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import io.gallero.common.Result
import io.gallero.sdk.pdf.PdfImagesExtractor
import io.gallero.sdk.util.LongOperationCancelCallback
import io.gallero.sdk.util.ProgressCallback
import java.io.File

/** Imports the pages of a PDF as legacy pages. */
interface PdfPagesExtractor {
    /** Gives the ids of the legacy pages made from the pages of [pdfFile], in order. */
    fun extract(
        pdfFile: File,
        scaling: Float = PdfImagesExtractor.DEFAULT_SCALING,
        bitmapConfig: Bitmap.Config = Bitmap.Config.ARGB_8888,
        cancelCallback: LongOperationCancelCallback? = null,
        progressCallback: ProgressCallback? = null,
        processingCallback: PdfImagesExtractor.PdfImageProcessingCallback? = null,
    ): Result<List<String>>
}
