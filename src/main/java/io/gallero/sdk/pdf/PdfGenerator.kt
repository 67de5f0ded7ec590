package io.gallero.sdk.pdf

import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.docprocessing.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File

/**
 * Overloads that take outputFile return Result<Unit>; the rest return the file they produced. The
 * Uri and Page overloads both erase to a raw List on the JVM, and only their different parameter
 * counts keep their signatures apart. Removing sourceFilesEncrypted would give a JVM signature
 * clash with the Page overload. For the same reason, the ImageRef variants need their own name: as
 * generate(List<ImageRef>, PdfConfiguration) they would erase to the same signature as
 * generate(List<Page>, PdfConfiguration). Default arguments are declared only here. Kotlin forbids
 * implementations from redeclaring them, so calls made through this interface always use these
 * defaults.
 */
interface PdfGenerator {

    /**
     * Generates a PDF file from a list of page images.
     *
     * @param imageFileUris A list of URIs pointing to the image files to be included in the PDF.
     * @param sourceFilesEncrypted A boolean indicating if the source files are encrypted.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] containing the generated PDF file or an error.
     */
    fun generate(
        imageFileUris: List<Uri>,
        sourceFilesEncrypted: Boolean = false,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<File>

    /**
     * Generates a PDF and saves it directly to the specified output file.
     *
     * @param imageFileUris A list of URIs pointing to the image files to be included in the PDF.
     * @param outputFile The file where the generated PDF will be saved.
     * @param sourceFilesEncrypted A boolean indicating if the source files are encrypted.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] indicating success or an error.
     */
    fun generate(
        imageFileUris: List<Uri>,
        outputFile: File,
        sourceFilesEncrypted: Boolean = false,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<Unit>

    /**
     * Generates a PDF file from a list of page images with a specified PDF configuration.
     *
     * @param pages A list of [Page] objects to be included in the PDF.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] containing the generated PDF file or an error.
     */
    @Deprecated("Use generateFromDocument() instead")
    fun generate(
        pages: List<Page>,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<File>

    /**
     * Generates a PDF and saves it directly to the specified output file.
     *
     * @param pages A list of [Page] objects to be included in the PDF.
     * @param outputFile The file where the generated PDF will be saved.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] indicating success or an error.
     */
    @Deprecated("Use generateFromDocument() instead")
    fun generate(
        pages: List<Page>,
        outputFile: File,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<Unit>

    /**
     * Generates a PDF from a [Document] object.
     *
     * @param document The [Document] object containing pages to be included in the PDF.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] indicating success or an error.
     */
    fun generate(
        document: Document,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<Unit>

    /**
     * Generates a PDF and saves it directly to the specified output file.
     *
     * @param document The [Document] object containing pages to be included in the PDF.
     * @param outputFile The file where the generated PDF will be saved.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] indicating success or an error.
     */
    fun generate(
        document: Document,
        outputFile: File,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<Unit>

    /**
     * Generates a PDF file from a list of [ImageRef] objects.
     *
     * @param images A list of [ImageRef] objects to be included in the PDF.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] containing the generated PDF file or an error.
     */
    fun generateFromImageRefs(
        images: List<ImageRef>,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<File>

    /**
     * Generates a PDF from a list of [ImageRef] objects and saves it directly to the specified output file.
     *
     * @param images A list of [ImageRef] objects to be included in the PDF.
     * @param outputFile The file where the generated PDF will be saved.
     * @param pdfConfig The PDF configuration to apply during generation.
     * @return A [Result] indicating success or an error.
     */
    fun generateFromImageRefs(
        images: List<ImageRef>,
        outputFile: File,
        pdfConfig: PdfConfiguration = PdfConfiguration.default()
    ): Result<Unit>
}
