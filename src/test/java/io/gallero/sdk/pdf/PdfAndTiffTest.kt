/*
 * Checks PDF and TIFF output and PDF extraction against files on disk, reading PDFs back with
 * PDFBox and the TIFF with ImageIO. Input images come from images(), one flat-colour ImageRef per
 * colour whose width grows by one pixel per index, so page and image sizes show which input they
 * came from. PDFs are written in two ways: by a SimpleComposer built by hand, or by the SDK's
 * draft processor. The licensed generator is only checked to refuse. Every output goes to the
 * application's cache directory.
 */
package io.gallero.sdk.pdf

import android.graphics.Bitmap
import android.graphics.Color
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.compose.ImageRefsInput
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.page.PageImageSource
import io.gallero.sdk.entity.Document
import io.gallero.sdk.entity.DocumentDraft
import io.gallero.sdk.persistence.page.legacy.Page
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.tiffgeneration.GalleroTiffGenerator
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfAndTiffTest {

    /**
     * A fresh SDK with the default configuration for each test instance. The composer and the
     * tests share its file processor and legacy page storage.
     */
    private val sdk = GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration())
    private val directory = RuntimeEnvironment.getApplication().cacheDir

    /**
     * Image i is 40 + i pixels wide and 30 high: the first is 40 wide, the second 41, the third
     * 42.
     */
    private fun images(vararg colors: Int) = colors.mapIndexed { i, color ->
        ImageRef.fromBitmap(Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })
    }

    /** The PDF generator's composer, which the generator calls once the licence check passes. */
    private fun writePdf(file: File, vararg colors: Int) {
        val documentStoreStrategy = DocumentStoreStrategy(GalleroSDK.sdkComponent.documentStorage())
        val composer = SimpleComposer(sdk.fileIOProcessor(), documentStoreStrategy, sdk.legacyPageFileStorage)
        // composeDocument takes an empty Document plus an input of the images, the default PDF
        // configuration and the target file; getOrThrow turns any failure into a test failure.
        composer.composeDocument(Document(), ImageRefsInput(images(*colors), PdfConfiguration.default(), file)).getOrThrow()
    }

    @Test
    fun composerWritesOnePagePerImage() {
        val file = File(directory, "two.pdf")
        writePdf(file, Color.RED, Color.BLUE)
        org.apache.pdfbox.Loader.loadPDF(file).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            // Page index 1 is the second image, which is 41 pixels wide, so the page's media box
            // width equals the image's pixel width.
            assertEquals(41f, pdf.getPage(1).mediaBox.width)
        }
    }

    @Test
    fun draftOfLegacyPagesIsComposedAndItsFileSizeRecorded() {
        val pages = listOf(Color.RED, Color.BLUE).map {
            // Each page is a 20x10 bitmap added to legacy page storage as an imported image; Page
            // wraps the id that add returns.
            Page(sdk.legacyPageFileStorage.add(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).apply { eraseColor(it) }, PageImageSource.IMPORTED))
        }
        val document = Document().apply { id = "draft"; name = "draft.pdf" }
        // The draft processor writes the PDF and records the file's byte length on the same
        // Document object it was given.
        val result = sdk.createDraftDocumentProcessor().processDocument(DocumentDraft(document, pages))
        org.apache.pdfbox.Loader.loadPDF(result.documentFile).use { assertEquals(2, it.numberOfPages) }
        assertEquals(result.documentFile.length(), document.size)
    }

    @Test
    fun generatorRefusesWithoutALicenceAndWritesNothing() {
        val file = File(directory, "refused.pdf")
        // Without a licence the generator returns InvalidLicenseError, and the target file is
        // never created.
        assertTrue(sdk.createPdfGenerator().generateFromImageRefs(images(Color.RED), file) is Result.InvalidLicenseError)
        assertFalse(file.exists())
    }

    @Test
    fun imagesExtractedFromAPdfAreAsManyAsItsPages() {
        val file = File(directory, "three.pdf")
        writePdf(file, Color.RED, Color.GREEN, Color.BLUE)
        // Extraction returns one ImageRef per page. The third image is 84 wide, twice the 42-pixel
        // width of its source, so here the extractor outputs images at double the page's width.
        val extracted = sdk.createPdfImagesExtractor().extract(file).getOrThrow()
        assertEquals(3, extracted.size)
        val last = extracted[2].toBitmap().getOrThrow()
        assertEquals(2 * 42, last.width)
        assertEquals(Color.BLUE, last.getPixel(10, 10))
        // The page extractor stores each page in legacy page storage and returns the ids, all of
        // which must then be listed there.
        val pageIds = sdk.createPdfPagesExtractor().extract(file).getOrThrow()
        assertEquals(3, pageIds.size)
        assertTrue(sdk.legacyPageFileStorage.storedPages.containsAll(pageIds))
    }

    @Test
    fun tiffOfThreeImagesReadsBackAsThreePages() {
        val file = File(directory, "three.tiff")
        // This generator is built directly over the SDK's file processor and writes one TIFF page
        // per image.
        GalleroTiffGenerator(sdk.fileIOProcessor()).generateToFileFromImageRefs(images(Color.RED, Color.GREEN, Color.BLUE), file).getOrThrow()
        ImageIO.createImageInputStream(file).use { input ->
            val reader = ImageIO.getImageReadersByFormatName("tiff").next()
            reader.input = input
            assertEquals(3, reader.getNumImages(true))
            assertEquals(Color.BLUE, reader.read(2).getRGB(5, 5))
        }
        // The SDK's generator rejects an empty image list with InvalidArgumentError.
        assertTrue(sdk.createTiffGenerator().generateToFileFromImageRefs(emptyList(), file) is Result.InvalidArgumentError)
    }
}
