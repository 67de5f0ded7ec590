/*
 * Drives the plug-in through the host that ModuleHostTest builds: host.call invokes a @ReactMethod
 * and returns how its promise settled, host.view creates a view through its manager and runs a
 * command, and host.events collects every emitted event. Because initialize leaves the licence
 * invalid, each "behind the licence" test first reads host, which runs initialize lazily. It then
 * calls the SDK wrappers directly, or reaches by reflection the work that runs after the licence
 * check. picture(), sheet() and qrCode() write the fixture images that the module reads back from
 * file paths.
 */
package io.gallero.sdk.reactnative

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.graphics.Paint
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import io.gallero.sdk.common.ImageSerializationMode
import io.gallero.sdk.image.GalleroSdkImageRefProfiler
import io.gallero.sdk.entity.Language
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import io.gallero.sdk.ocr.OcrEngineManager
import io.gallero.sdk.process.ImageProcessor
import io.gallero.sdk.reactnative.components.cropping_view.GalleroCroppingView
import io.gallero.sdk_wrapper.document.SBDWrapper
import io.gallero.sdk_wrapper.document.operations.doc_detection.SBDDocumentDetection
import io.gallero.sdk_wrapper.document.operations.tif.SBDTiff
import io.gallero.sdk_wrapper.document.operations.tif.SBDWriteTiffArguments
import io.gallero.sdk_wrapper.extensions.deserialize
import io.gallero.sdk_wrapper.operations.image_operations.SBImageOperations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The plug-in as React Native drives it: through the package's module and view managers. Legacy
 * graphics keep these tests in a sandbox of their own, apart from the SDK state of the others; the
 * tests that read pixels run in native graphics, as the start does.
 */
@RunWith(RobolectricTestRunner::class)
class GalleroSDKModuleTest : ModuleHostTest() {
    /** A picture: a white sheet on a dark background. */
    private fun picture(): File = File.createTempFile("picture", ".png").also { file ->
        file.outputStream().use { sheet().compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun sheet(): Bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888).also { bitmap ->
        bitmap.eraseColor(Color.DKGRAY)
        for (x in 40 until 160) for (y in 60 until 240) bitmap.setPixel(x, y, Color.WHITE)
    }

    /** A picture of a QR code of "gallero". */
    private fun qrCode(): File = File.createTempFile("barcode", ".png").also { file ->
        val matrix = com.google.zxing.qrcode.QRCodeWriter().encode("gallero", com.google.zxing.BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // A set matrix cell is a dark module, so it is painted black; every other pixel is painted
        // white.
        for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun `initialize resolves the licence, which refuses the licensed calls`() {
        val info = host.call("getLicenseInfo", JSONObject()) as JSONObject
        assertFalse(info.getBoolean("isLicenseValid"))
        // The uniqueId names no stored image, so the InvalidLicenseError prefix is the only
        // rejection that satisfies the assertion.
        val refused = host.call("rotateImage", JSONObject().put("image", JSONObject().put("uniqueId", UUID.randomUUID().toString())).put("rotation", "CLOCKWISE_90"))
        assertTrue(refused is Exception && refused.message!!.startsWith("InvalidLicenseError"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun `the cropping view in the window sends the detected document's area with no error, and a second one draws after it`() {
        val props = JSONObject().put("imageFileSrc", picture().path).put("edgeColor", Color.RED.toDouble())
        // Each host.view call sets its view as the activity's content, so the second view replaces
        // the first after detecting, running its command and saving its PNG.
        val views = List(2) {
            host.view(JSONObject().put("view", "GalleroCroppingView").put("props", props).put("command", "detectPolygon").put("png", File.createTempFile("cropping", ".png").path))
        }
        (views.last() as GalleroCroppingView).extractCroppedArea()
        // Leaves time for the cropped-area work to post its event before the events are read.
        host.settle(1500)
        // The payload keeps the cropping result as a JSON string under "result", so it is parsed a
        // second time on the next line.
        val result = host.events.first { it.first == "croppedAreaResult" }.second!!
        val polygon = JSONObject(result.getString("result")).getJSONArray("polygon")
        // Each coordinate is rounded to one decimal, for example 0.2031 × 10 = 2.031, which rounds
        // to 2 and gives 0.2. The corners run clockwise from the top left over the sheet's
        // 0.2..0.8 area.
        assertEquals(listOf(0.2 to 0.2, 0.8 to 0.2, 0.8 to 0.8, 0.2 to 0.8), List(polygon.length()) { polygon.getJSONObject(it).let { p -> Math.round(p.getDouble("x") * 10) / 10.0 to Math.round(p.getDouble("y") * 10) / 10.0 } })
        // Neither view may have emitted an "error" event.
        assertEquals(emptyList<Any>(), host.events.filter { it.first == "error" })
    }

    @Test
    fun `the document scanner view snaps the mock camera's picture`() {
        // mockCamera resolves its promise with null.
        assertEquals(null, host.call("mockCamera", JSONObject().put("imageFileUri", picture().path)))
        val props = JSONObject().put("detectDocumentAfterSnap", false).put("polygonColor", Color.GREEN.toDouble())
        // snapDocument receives a single boolean argument, true.
        host.view(JSONObject().put("view", "GalleroDocumentScannerView").put("props", props).put("command", "snapDocument").put("args", org.json.JSONArray().put(true)))
        assertTrue(host.events.any { it.first == "documentScannerResult" && it.second!!.getString("originalImage").isNotEmpty() })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun `the document scanner view draws the detected polygon over the sheet where the picture is shown`() {
        // White fills x 80..320 and y 40..160, which is 0.2..0.8 of the 400 × 200 picture on each
        // axis.
        val wide = File.createTempFile("wide", ".png").also { file ->
            val bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.DKGRAY) }
            for (x in 80 until 320) for (y in 40 until 160) bitmap.setPixel(x, y, Color.WHITE)
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        host.call("mockCamera", JSONObject().put("imageFileUri", wide.path))
        // Both background colours are green, so the fill is green whichever detection status the
        // polygon has.
        val props = JSONObject().put("polygonBackgroundColor", Color.GREEN.toDouble()).put("polygonBackgroundColorOK", Color.GREEN.toDouble())
        // Without width or height in the step, the view is laid out at 720 × 1280.
        val view = host.view(JSONObject().put("view", "GalleroDocumentScannerView").put("props", props))
        val drawn = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(android.graphics.Canvas(it)) }
        // The 2:1 picture is shown across the view's width, centred, with black above and below.
        // Its sheet, the middle three fifths, is in the middle of the view; the letterbox stays black.
        val top = (view.height - view.width / 2) / 2
        // At 720 × 1280, the picture is 720 × 360 and top is (1280 − 360) / 2 = 460. The sheet
        // then spans y 532..748, and the centre at 640 falls inside it.
        assertEquals(Color.GREEN, drawn.getPixel(view.width / 2, view.height / 2))
        // This samples y = (256 + 460) / 2 = 358, which lies above the picture's top edge at 460.
        assertEquals(Color.BLACK, drawn.getPixel(view.width / 2, (view.height / 5 + top) / 2))
    }

    @Test
    fun `the barcode scanner view sends the mock camera's barcode`() {
        host.call("mockCamera", JSONObject().put("imageFileUri", qrCode().path))
        val props = JSONObject().put("finderEnabled", false).put("overlayTextFormat", "CODE")
        // The command runs after the first settle, and the barcode event is already recorded when
        // the view is returned.
        host.view(JSONObject().put("view", "GalleroBarcodeScannerView").put("props", props).put("command", "unfreezeCamera"))
        val result = host.events.first { it.first == "barcodeScannerResult" }.second!!
        assertTrue(result.getJSONArray("result").toString().contains("gallero"))
    }

    @Test
    fun `behind the licence, a document of two images keeps its pages in their moved order`() {
        // Reading host creates the host and initializes the SDK before the wrapper is used.
        host
        val document = SBDWrapper.documentApi.createDocument().getOrThrow()
        // use closes each ImageRef once its page is added, so the pages must not depend on those
        // references.
        val pages = List(2) { ImageRef.fromPath(picture().path).use { document.addPage(it).getOrThrow().uuid } }
        assertTrue(document.movePage(1, 0))
        // The document is reloaded by its uuid, so the assertion checks the stored order and not
        // only the in-memory order.
        val loaded = SBDWrapper.documentApi.loadDocument(document.toJson().getString("uuid")).getOrThrow().toJson().getJSONArray("pages")
        // Moving page 1 to index 0 with two pages swaps them, so the loaded uuids equal the added
        // ones reversed.
        assertEquals(pages.reversed(), List(loaded.length()) { loaded.getJSONObject(it).getString("uuid") })
    }

    @Test
    fun `behind the licence, the barcode scanner reads an image's barcodes`() {
        host
        val result = ImageRef.fromPath(qrCode().path).use { SBDWrapper.getBarcodeScanner().run(it).getOrThrow().toJson() }
        assertTrue(result.getJSONArray("barcodes").toString().contains("gallero"))
    }

    @Test
    fun `behind the licence, a rotated image resolves as a reference to the turned image`() {
        host
        val rotated = ImageRef.fromPath(picture().path).use { ImageProcessor(it).rotate(ImageRotation.CLOCKWISE_90).processedImageRef()!! }
        // The reference carries only a uniqueId. It is resolved after use has closed the rotated
        // ImageRef.
        val reference = rotated.use { it.toJson(imageSerializationMode = ImageSerializationMode.REFERENCE) }
        val info = ImageRef.fromSerializedReference(UUID.fromString(reference.getString("uniqueId"))).use { it.info().getOrThrow() }
        // A quarter turn swaps the 200 × 300 sheet to 300 × 200.
        assertEquals(300 to 200, info.width to info.height)
    }

    @Test
    fun `behind the licence, generateTiffFromImages writes its inputs' images to a TIFF file and releases them`() {
        host
        val id = ImageRef.fromPath(picture().path).use { it.serialize() }
        // Taken after the serialized image exists, so the diff counts only what the TIFF step
        // changes.
        val before = GalleroSdkImageRefProfiler.makeSnapshot()
        // One input is read from a file path and the other is named by the uniqueId serialized
        // above.
        val images = JSONArray().put(JSONObject().put("imageFileUri", picture().path)).put(JSONObject().put("uniqueId", id))
        val uri = behindTheLicence(SBDTiff, "generateTiffFile", JSONObject().put("images", images).deserialize(SBDWriteTiffArguments::class.java))
        // By the TIFF standard, a file begins with its byte order mark, either "II" or "MM".
        assertTrue(String(File(Uri.parse(uri as String).path!!).readBytes().copyOf(2)) in setOf("II", "MM"))
        val diff = GalleroSdkImageRefProfiler.diff(before, GalleroSdkImageRefProfiler.makeSnapshot()).getOrThrow()
        // The image named by the uniqueId is the only reference removed, and none remains added
        // after the file input is read.
        assertEquals(listOf(id) to emptyList<String>(), diff.removed to diff.added)
    }

    @Test
    fun `behind the licence, imageRefFromImageFileUri reads the user's plain image file while storage encryption is on`() {
        // Storage encryption is turned on before the plain, unencrypted PNG is read.
        host.call("initialize", JSONObject().put("fileEncryptionMode", "AES256"))
        try {
            // The block that imageRefFromImageFileUri runs on the thread pool once the licence is checked.
            val read = SBImageOperations::class.java.getDeclaredMethod("imageRefFromImageFileUri\$lambda\$0", JSONObject::class.java).apply { isAccessible = true }
            // The method is invoked with a null receiver, which makes it a static call.
            val reference = read.invoke(null, JSONObject().put("imageFileUri", picture().path)) as JSONObject
            val info = ImageRef.fromSerializedReference(UUID.fromString(reference.getString("uniqueId"))).use { it.info().getOrThrow() }
            // The image keeps its file dimensions, 200 × 300, so it was read as plain pixels.
            assertEquals(200 to 300, info.width to info.height)
        } finally {
            // initialize without the mode, followed by resetting the crypting provider to the
            // SDK's file processor, restores the storage setup that the other tests use.
            host.call("initialize", JSONObject())
            ImageRef.setStorageCryptingProvider(SBDWrapper.galleroSDK.fileIOProcessor())
        }
    }

    @Test
    fun `the cropping view's detection finds the document on a bitmap by its four corners`() {
        host
        val detection = SBDDocumentDetection.scanFromBitmap(sheet())
        // Any status whose name starts with OK passes, not only OK itself.
        assertTrue(detection.status.name.startsWith("OK"))
        assertEquals(4, detection.pointsNormalized.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun `initialize takes the OCR language data, whose languages getOcrConfigs lists and, behind the licence, OCR reads text with`() {
        host.call("initialize", JSONObject().put("ocrBlobsPath", "/usr/share/tesseract-ocr/5/tessdata"))
        // The SDK copies the language data in the background.
        val end = System.currentTimeMillis() + 30_000
        // Polls every 100 ms for up to 30 s until some language is installed.
        while (SBDWrapper.galleroSDK.createOcrEngineManager().installedLanguages.isEmpty() && System.currentTimeMillis() < end) host.settle(100)
        val configs = host.call("getOcrConfigs", JSONObject()) as JSONObject
        assertTrue(configs.getJSONArray("installedLanguages").toString().contains("ENG"))

        val text = Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The text is drawn in black, the default paint colour, on white, with its baseline at y
        // 80 of the 120-pixel height.
        Canvas(text).drawText("HELLO SCANNER", 20f, 80f, Paint().apply { textSize = 48f; isAntiAlias = true })
        val ocr = SBDWrapper.galleroSDK.createOcrEngineManager().apply { setOcrConfig(OcrEngineManager.OcrConfig(OcrEngineManager.EngineMode.TESSERACT, setOf(Language.ENG))) }
        // trim drops any surrounding whitespace or line breaks around the recognized text.
        assertEquals("HELLO SCANNER", ImageRef.fromBitmap(text).use { ocr.recognizeFromImageRefs(listOf(it)).getOrThrow().recognizedText.trim() })
    }

    /** Runs the work of SBImageOperations' [job], the part that follows its licence check, with [params]. */
    private fun imageJob(job: String, params: JSONObject): Any? = try {
        // Finds the static method named after job with "$lambda$0" appended, taking one
        // JSONObject, and invokes it with a null receiver.
        SBImageOperations.javaClass.getDeclaredMethod("$job\$lambda\$0", JSONObject::class.java).apply { isAccessible = true }.invoke(null, params)
    } catch (e: java.lang.reflect.InvocationTargetException) {
        e.cause
    }

    @Test
    fun `behind the licence, an image named by its uniqueId serves each ImageRef operation until imageRefRelease frees it`() {
        host
        val image = JSONObject().put("uniqueId", ImageRef.fromPath(picture().path).use { it.serialize() })
        // Serializing in BUFFER mode must leave the image available under its uniqueId for the
        // reads that follow.
        imageJob("imageRefSerialize", JSONObject(image.toString()).put("serializationMode", "BUFFER"))
        // Two reads in a row show that reading the info does not release the image.
        repeat(2) { assertEquals(300, (imageJob("imageRefInfo", image) as? JSONObject)?.getInt("height")) }
        imageJob("imageRefRelease", image)
        // Once released, the uniqueId no longer resolves, and info throws this message.
        assertEquals("The image was released", (imageJob("imageRefInfo", image) as Throwable).message)
    }

    @Test
    fun `behind the licence, each page of a PDF is extracted to an image file`() {
        host
        // PDFBox writes two blank default pages.
        val pdf = File.createTempFile("pages", ".pdf").also { file -> org.apache.pdfbox.pdmodel.PDDocument().use { it.addPage(org.apache.pdfbox.pdmodel.PDPage()); it.addPage(org.apache.pdfbox.pdmodel.PDPage()); it.save(file) } }
        val uris = SBDWrapper.getPdfImagesExtractor().extract(pdf, createTempDir(), "page").getOrThrow()
        // Counts only the page files that exist with content, so both pages must be written as
        // non-empty files.
        assertEquals(2, uris.count { File(it.path!!).length() > 0 })
    }
}
