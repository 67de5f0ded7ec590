/*
 * Tests the document API against storage on the Robolectric file system, using solid-colour 40 x
 * 30 images as pages. Reloading through a new SDK instance shows that documents, page order and
 * images persist rather than living in one instance. The encryption test changes global storage
 * settings and restores them in a finally block. Other tests cover page list edits and their error
 * results, deletion, the licence refusal of page processing and ImageProcessor's rotate-then-crop
 * chain.
 */
package io.gallero.sdk.docprocessing

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.di.SdkStorageModule
import io.gallero.sdk.persistence.FileStorageSettings
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.util.PolygonHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentApiTest {

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Each call builds a fresh SDK, so a load through it reads what was stored rather than what
     * another instance holds.
     */
    private fun newSdk() = GalleroSDK(application, GalleroSDK.Configuration())

    private fun image(color: Int) = ImageRef.fromBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })

    /**
     * `use` closes the ImageRef once addPage returns; getOrThrow turns a failed add into an
     * exception.
     */
    private fun Document.addImage(color: Int) = image(color).use { addPage(it).getOrThrow() }

    @Test
    fun documentOfTwoImagesReloadsByUuidInANewSdk() {
        val document = newSdk().documentApi.createDocument().getOrThrow()
        val ids = listOf(document.addImage(Color.RED).uuid, document.addImage(Color.BLUE).uuid)

        val reloaded = newSdk().documentApi.loadDocument(document.uuid).getOrThrow()

        assertEquals(ids, reloaded.pages.map { it.uuid })
        val original = reloaded.pages[1].originalImage
        assertEquals(40, original.width)
        // Pixel (20, 15) is the image centre. A threshold of 200 instead of 255 tolerates lossy
        // storage of the blue fill.
        assertTrue(Color.blue(original.getPixel(20, 15)) > 200)
        assertTrue(newSdk().documentApi.storedDocumentIds().getOrThrow().contains(document.uuid))
    }

    @Test
    fun encryptedStorageKeepsDocumentsUnreadableOnDiskAndReloadsThem() {
        try {
            // Turning on file encryption changes process-wide storage settings, which the finally
            // block puts back for later tests.
            GalleroSDKInitializer().useFileEncryption(true).initialize(application)
            val document = GalleroSDK(application).documentApi.createDocument().getOrThrow()
            val page = document.addImage(Color.BLUE)
            val original = File(page.originalFileUri.path!!)
            // document.json sits three directory levels above the page's original image file.
            val dataFile = File(original.parentFile!!.parentFile!!.parentFile, "document.json")
            // ISO_8859_1 maps every byte to one char, so any bytes decode. Stored plainly, the
            // JSON would contain the document's uuid.
            assertFalse(String(dataFile.readBytes(), Charsets.ISO_8859_1).contains(document.uuid))
            // A JPEG file starts with 0xFF 0xD8, so an encrypted original must not.
            assertFalse(original.readBytes().take(2) == listOf(0xFF.toByte(), 0xD8.toByte()))

            val reloaded = newSdk().documentApi.loadDocument(document.uuid).getOrThrow()
            assertEquals(listOf(page.uuid), reloaded.pages.map { it.uuid })
            assertTrue(Color.blue(reloaded.pages[0].originalImage.getPixel(20, 15)) > 200)
        } finally {
            // Both the storage settings and the image crypting provider are reset so tests sharing
            // the process read plain files again.
            SdkStorageModule.setFileStorageSettings(FileStorageSettings.Builder().useFileEncryption(false).build())
            ImageRef.setStorageCryptingProvider(DefaultFileIOProcessor(application))
        }
    }

    @Test
    fun cloneMoveInsertAndRemoveChangeThePageList() {
        val document = newSdk().documentApi.createDocument().getOrThrow()
        val first = document.addImage(Color.RED).uuid
        val second = document.addImage(Color.GREEN).uuid

        val clone = document.clone().getOrThrow()
        // With two pages, moving 0 to 1 succeeds and gives [second, first]; index 2 is out of
        // range and returns false.
        assertTrue(document.movePage(0, 1))
        assertFalse(document.movePage(0, 2))
        // Inserting at 1 gives [second, inserted, first].
        val inserted = image(Color.BLUE).use { document.insertPage(it, 1).getOrThrow() }.uuid
        // Index 9 is beyond the three pages, so the insert fails with InvalidArgumentError.
        assertTrue(image(Color.BLUE).use { document.insertPage(it, 9) } is Result.InvalidArgumentError)
        assertTrue(document.removePage(first) is Result.Success)
        // The page is already gone, so removing it again is an InvalidArgumentError.
        assertTrue(document.removePage(first) is Result.InvalidArgumentError)

        assertEquals(listOf(second, inserted), document.pages.map { it.uuid })
        // The clone, taken before the edits, still loads as [first, second].
        assertEquals(listOf(first, second), newSdk().documentApi.loadDocument(clone.uuid).getOrThrow().pages.map { it.uuid })
        // Removing `first` from the document leaves the clone's copy of that page's file on disk.
        assertTrue(File(clone.pages[0].originalFileUri.path!!).exists())
        document.removeAllPages().getOrThrow()
        // removeAllPages is persisted: a reload through a fresh SDK has zero pages.
        assertEquals(0, newSdk().documentApi.loadDocument(document.uuid).getOrThrow().pageCount)
    }

    @Test
    fun deleteAllLeavesNoStoredIds() {
        val documentApi = newSdk().documentApi
        val kept = documentApi.createDocument().getOrThrow()
        // A second document with a page, removed only by deleteAllDocuments.
        documentApi.createDocument().getOrThrow().addImage(Color.RED)
        documentApi.deleteDocument(kept.uuid).getOrThrow()
        assertFalse(documentApi.isDocumentExist(kept.uuid).getOrThrow())
        // Loading a deleted id fails instead of returning an empty document.
        assertTrue(documentApi.loadDocument(kept.uuid) is Result.Failure)

        documentApi.deleteAllDocuments().getOrThrow()

        assertEquals(emptyList<String>(), documentApi.storedDocumentIds().getOrThrow())
    }

    @Test
    fun pageProcessingIsRefusedWithoutALicence() {
        val page = newSdk().documentApi.createDocument().getOrThrow().addImage(Color.RED)
        // No licence was set for this SDK, so applying even a full-image polygon is refused with
        // InvalidLicenseError.
        assertTrue(page.apply(newPolygon = PolygonHelper.getFullPolygon()) is Result.InvalidLicenseError)
        page.rotation = ImageRotation.CLOCKWISE_90
        // After setting a 90-degree rotation, the original image of the 40 x 30 source still
        // reports width 40.
        assertEquals(40, page.originalImage.width)
    }

    @Test
    fun imageProcessorRotatesThenCropsAndKeepsTheCallersImage() {
        image(Color.RED).use { source ->
            // Page.apply's chain, run from behind its licence check.
            val processor = ImageProcessor(source).rotate(90).crop(
                listOf(PointF(0f, 0f), PointF(0.5f, 0f), PointF(0.5f, 1f), PointF(0f, 1f))
            )
            // Rotating turns 40 x 30 into 30 x 40. The crop keeps x 0..0.5 of that, giving 15 x
            // 40.
            val info = processor.processedImageRef()!!.info().getOrThrow()
            assertEquals(15, info.width)
            assertEquals(40, info.height)
            // The caller's source is left unrotated at width 40.
            assertEquals(40, source.info().getOrThrow().width)
            // A one-point polygon cannot be cropped, and processedBitmap reports this as a Failure
            // result.
            assertTrue(ImageProcessor(source).crop(listOf(PointF(0f, 0f))).processedBitmap() is Result.Failure)
        }
    }
}
