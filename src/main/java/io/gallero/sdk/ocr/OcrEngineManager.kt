package io.gallero.sdk.ocr

import android.graphics.Bitmap
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.entity.Language
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import java.io.File

/**
 * Performs OCR recognition.
 */
interface OcrEngineManager {

    /**
     * The OCR path on device;
     */
    val languageDataPath: File?

    /**
     * Returns the set of installed languages.
     */
    val installedLanguages: Set<Language>

    /**
     * Configure ocr settings.
     *
     * @param ocrConfig OCR engine settings.
     */
    fun setOcrConfig(ocrConfig: OcrConfig)
    /**
     * Both fields are var, so mutating a config changes its equals and hashCode; don't mutate one
     * held in a hash set or map key. Languages default to an empty set.
     */
    data class OcrConfig(
        var engineMode: EngineMode = EngineMode.GALLERO_OCR,
        /**
         * The OCR languages to recognize.
         */
        var languages: Set<Language> = emptySet(),
    )

    enum class EngineMode {
        /**
         * If this mode is selected, Tesseract is used for the OCR task.
         */
        TESSERACT,

        /**
         * If this mode is selected, the Gallero OCR engine is used for the OCR task.
         */
        GALLERO_OCR
    }

    /**
     * Does an OCR recognition of the given legacy pages.
     *
     * Deprecated, use [recognizeFromDocument].
     */
    @Deprecated("Use recognizeFromDocument() instead")
    fun recognizeFromPages(pages: List<io.gallero.sdk.persistence.page.legacy.Page>): Result<OcrResult>

    /**
     * Does an OCR recognition of all pages from a given `document`.
     */
    fun recognizeFromDocument(document: Document): Result<OcrResult>

    /**
     * Does an OCR recognition of the given images.
     */
    fun recognizeFromUris(imageFileUris: List<Uri>, sourceFilesEncrypted: Boolean = false): Result<OcrResult>

    /**
     * Does an OCR recognition of the given images.
     */
    fun recognizeFromImageRefs(images: List<ImageRef>): Result<OcrResult>

    /**
     * Tries to recognize text and hOCR from a given image.
     *
     * @param bitmap a bitmap containing the image to process. May not be null.
     */
    fun recognizeFromBitmap(bitmap: Bitmap): Result<OcrResult>

    /** Input of image file URIs. */
    data class UrisInput(
        val uris: List<Uri>,
        val encryptedInput: Boolean = false,
        override val engineMode: EngineMode = EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = listOf(),
    ) : EngineInput() {
        // Counts URIs, not decoded images: an empty list gives 0 and a repeated URI is counted
        // twice.
        override val size: Int
            get() = uris.size
    }

    /**
     * Input of legacy pages.
     */
    data class PagesInput(
        val pages: List<io.gallero.sdk.persistence.page.legacy.Page>,
        override val engineMode: EngineMode = EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = listOf(),
    ) : EngineInput() {
        override val size: Int
            get() = pages.size
    }

    /** @see [ImageRef] */
    data class ImageRefsInput(
        val images: List<ImageRef>,
        override val engineMode: EngineMode = EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = listOf(),
    ) : EngineInput() {
        override val size: Int
            get() = images.size
    }

    /** @see [Document] */
    data class DocumentInput(
        val document: Document,
        override val engineMode: EngineMode = EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = listOf(),
    ) : EngineInput() {
        /**
         * Reads pageCount on every access, so the size follows the document's page count at the
         * time it is read, not when the input was built.
         */
        override val size: Int
            get() = document.pageCount
    }

    /** @see [Bitmap] */
    data class BitmapInput(
        val bitmap: Bitmap,
        override val engineMode: EngineMode = EngineMode.GALLERO_OCR,
        override val pdfConfig: PdfConfiguration? = null,
        override val outputFile: File? = null,
        override val sourceOcrPages: List<Page> = listOf(),
    ) : EngineInput() {
        /**
         * A bitmap input always holds exactly one image, so its size is a constant rather than a
         * getter.
         */
        override val size: Int = 1
    }

    /**
     * Sealed, so the five nested data classes are the only input kinds and a `when` over them can
     * be exhaustive without an else branch.
     */
    sealed class EngineInput {
        /**
         * Every subtype defaults to GALLERO_OCR, so TESSERACT must be passed explicitly.
         */
        abstract val engineMode: EngineMode
        /**
         * Null by default in every subtype.
         */
        abstract val pdfConfig: PdfConfiguration?
        abstract val outputFile: File?
        abstract val sourceOcrPages: List<Page>
        /**
         * Number of images the input holds, or 0 for an empty list.
         */
        abstract val size: Int
    }
}
