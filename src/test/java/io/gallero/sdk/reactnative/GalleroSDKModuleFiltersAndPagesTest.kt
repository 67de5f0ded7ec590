/*
 * Tests the work that the module's filter, legacy page, quality, straightening and PDF jobs do
 * once their licence check has passed. Each test builds its arguments as JSON, deserializes them
 * into the wrapper's argument classes, and passes them to the SDK objects SBDWrapper holds. Inputs
 * come from picture(), a PNG of a white sheet on a dark grey background. The sheet covers the
 * middle three fifths of each side, so a document can be found and its size predicted. Each test
 * reads host before it uses any wrapper object.
 */
package io.gallero.sdk.reactnative

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.core.net.toFile
import io.gallero.page.PageImageSource
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.docprocessing.compose.SimpleComposer
import io.gallero.sdk.docprocessing.compose.UrisInput
import io.gallero.sdk.entity.Document
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.document.DocumentStoreStrategy
import io.gallero.sdk.persistence.page.PageFileType
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.util.toDocument
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.operations.doc_analyzer.SBDDocumentQualityAnalyzeOnImage
import io.gallero.sdk_wrapper.document.operations.doc_enhancer.SBDDocumentEnhancerArgs
import io.gallero.sdk_wrapper.document.operations.document.SBDDocumentFromLegacyPagesParams
import io.gallero.sdk_wrapper.document.operations.image_filters.SBDApplyImageFiltersOnImageFileArgs
import io.gallero.sdk_wrapper.document.operations.legacy_page.SBDSetDocumentImageArgs
import io.gallero.sdk_wrapper.SBWrapper
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.extensions.toJSONObject
import io.gallero.sdk_wrapper.extensions.toImageRef
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Filters, legacy pages, quality and straightening, and PDFs, as the module's jobs run them once
 * the licence check has passed: their arguments read from JSON through the wrapper's Gson. In the
 * sandbox of GalleroSDKModuleTest (legacy graphics), the document's PDF in native graphics as the start.
 */
@RunWith(RobolectricTestRunner::class)
class GalleroSDKModuleFiltersAndPagesTest : ModuleHostTest() {
    /** A white sheet of [width] x [height] on a dark grey background, saved as a PNG. */
    private fun picture(width: Int = 200, height: Int = 300): File = File.createTempFile("picture", ".png").also { file ->
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The sheet runs from one fifth to four fifths of each side. For the default 200x300 that
        // is 120x180 pixels, from (40,60) to (159,239).
        bitmap.eraseColor(Color.DKGRAY)
        for (x in width / 5 until width * 4 / 5) for (y in height / 5 until height * 4 / 5) bitmap.setPixel(x, y, Color.WHITE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun `behind the licence, filters given as JSON turn an image file black and white`() {
        // The value of host is discarded; the line only makes its getter run before SBDWrapper is
        // used.
        host
        // The filters arrive as a JSON array of objects, each with _type and its own settings,
        // here outputMode BINARY.
        val binarization = JSONArray().put(JSONObject().put("_type", "GalleroBinarizationFilter").put("outputMode", "BINARY"))
        val args = JSONObject().put("imageFileUri", picture().path).put("filters", binarization)
            .deserialize(SBDApplyImageFiltersOnImageFileArgs::class.java)
        val filtered = File.createTempFile("filtered", ".png")
        // use closes the ImageRef after the filters have run in list order and the result is saved
        // with the options read from the JSON.
        args.imageFileUri.toValidUri().toImageRef().use { image ->
            ImageProcessor(image).apply { args.filters.forEach { applyFilter(it) } }.saveProcessedImage(filtered.path, args.saveOptions).getOrThrow()
        }
        // Pixel (0,0) lies in the dark grey background, which binarization turns black.
        assertEquals(Color.BLACK, BitmapFactory.decodeFile(filtered.path).getPixel(0, 0))
    }

    @Test
    fun `behind the licence, a legacy page with its document image becomes a document page and is removed once`() {
        host
        val storage = SBDWrapper.legacyPageFileStorage
        // The page starts out with the 200x300 picture as its image.
        val id = storage.add(BitmapFactory.decodeFile(picture().path), PageImageSource.IMPORTED)
        val set = JSONObject().put("imageFileUri", picture(120, 180).path).put("page", JSONObject().put("pageId", id))
            .deserialize(SBDSetDocumentImageArgs::class.java)
        // The deserialized args give the 120x180 picture as a bitmap, which replaces only the
        // page's DOCUMENT image.
        storage.setImageForId(set.imageAsBitmap, set.page.pageId, PageFileType.DOCUMENT)

        val legacyPage = JSONObject().put("pageId", id).put("detectionStatus", "OK").put("filter", "COLOR")
        val params = JSONObject().put("pages", JSONArray().put(legacyPage)).deserialize(SBDDocumentFromLegacyPagesParams::class.java)
        // The document page's image is 120 wide, so it comes from the DOCUMENT image set above,
        // not from the 200-wide picture added first.
        val document = toDocument(params.pages, SBDWrapper.galleroSDK, params.documentImageSizeLimit).getOrThrow()
        assertEquals(listOf(120), document.pages.map { it.documentImage.width })
        val refreshed = SBWrapper.gson.toJSONObject(params.pages.single())
        assertEquals(storage.getImageURI(id, PageFileType.DOCUMENT).toString(), refreshed.getString("documentImageFileUri").substringBefore('?'))

        // remove reports true only for the first call; a second call on the same id returns false.
        assertTrue(storage.remove(id))
        assertFalse(storage.getImageURI(id, PageFileType.ORIGINAL).toFile().exists())
        assertFalse(storage.remove(id))
    }

    @Test
    fun `behind the licence, an image's document is rated and straightened upright from its corners`() {
        host
        val image = JSONObject().put("imageFileUri", picture().path)
        val quality = JSONObject().put("image", image).deserialize(SBDDocumentQualityAnalyzeOnImage::class.java)
        // The JSON sets no configuration, so the deserialized default is applied, and
        // setConfiguration must succeed before run.
        val analyzer = SBDWrapper.documentQualityAnalyzer.apply { setConfiguration(quality.configuration).getOrThrow() }
        // use closes both the input ImageRef and the analyzer's result, keeping only the JSON
        // form.
        val rated = quality.image.imageRef.use { ref -> analyzer.run(ref).getOrThrow().use { it.toJson() } }
        assertTrue(rated.getBoolean("documentFound"))

        // Corners at 0.2 and 0.8, listed clockwise from top-left, lie on the sheet's edges in the
        // 200x300 picture.
        val corners = JSONArray(listOf(0.2 to 0.2, 0.8 to 0.2, 0.8 to 0.8, 0.2 to 0.8).map { JSONObject().put("x", it.first).put("y", it.second) })
        val args = JSONObject().put("image", image).put("priorCornersNormalized", corners).deserialize(SBDDocumentEnhancerArgs::class.java)
        val straightened = args.image.imageRef.use { ref ->
            SBDWrapper.documentEnhancer.straighten(ref, args.straighteningParameters, args.priorCornersNormalized).getOrThrow().use { it.straightenedImage!!.toBitmap().getOrThrow() }
        }
        // 0.6 of 200 and 0.6 of 300 give the upright 120x180 sheet.
        assertEquals(120 to 180, straightened.width to straightened.height)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun `behind the licence, a document's PDF holds a page for each of its pages at the document's PDF URI`() {
        host
        // The new document's pdfUri gives the file the composer writes to.
        val document = SBDWrapper.documentApi.createDocument().getOrThrow()
        // Each page with its document image, which processing writes once the licence check passes.
        val pageFiles = GalleroSDK.sdkComponent.pageFileStorage()
        // For each of two pictures, a page is added and its DOCUMENT image is written into page
        // file storage under the page's and the document's ids; use then closes the ImageRef.
        repeat(2) { ImageRef.fromPath(picture().path).use { pageFiles.setImageForId(it, document.addPage(it).getOrThrow().uuid, document.uuid, PageFileType.DOCUMENT, true) } }
        val sdk = SBDWrapper.galleroSDK
        val composer = SimpleComposer(sdk.fileIOProcessor(), DocumentStoreStrategy(GalleroSDK.sdkComponent.documentStorage()), sdk.legacyPageFileStorage)
        // UrisInput reads the pages' document files and is told they are encrypted whenever the
        // SDK's processor encrypts; it writes to the document's PDF file.
        val input = UrisInput(document.pages.map { it.documentFileUri }, sdk.fileIOProcessor().useEncryption, PdfConfiguration.default(), document.pdfUri.toFile())
        // Inside apply, id is the Document's own id set just before, so the name is the document's
        // uuid followed by .pdf.
        composer.composeDocument(Document().apply { id = document.uuid; name = "$id.pdf" }, input).getOrThrow()
        org.apache.pdfbox.Loader.loadPDF(document.pdfUri.toFile()).use { assertEquals(2, it.numberOfPages) }
    }
}
