/*
 * Runs Tesseract OCR through the SDK's engine manager on text drawn into a bitmap. It reads first
 * from the bitmap, then from a plain PNG file read by a second manager whose file processor
 * encrypts. The steps must run in order: build the SDK with the OCR blob directory, fetch every
 * OCR blob, then create the engine manager and set its engine and language. Building GalleroSDK
 * with a configuration changes the SDK's shared component, so the @After hook builds it again with
 * the defaults.
 */
package io.gallero.sdk.ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.blob.BlobType
import io.gallero.sdk.entity.Language
import io.gallero.sdk.persistence.fileio.EncryptedFileIOProcessor
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcrEngineManagerTest {
    // The SDK's component outlives the test: later tests get one with the default configuration again.
    @After
    fun defaultConfiguration() {
        GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration())
    }

    @Test
    fun anOcrRunOnRenderedTextReturnsIt() {
        // The language data comes as the OCR blobs, here Debian's tesseract-ocr-eng.
        val sdk = GalleroSDK(RuntimeEnvironment.getApplication(), GalleroSDK.Configuration(ocrBlobsDirPath = "/usr/share/tesseract-ocr/5/tessdata"))
        // Every OCR blob is fetched before createOcrEngineManager, so the English data is in place
        // when the engine is configured.
        sdk.createBlobFactory().getBlobsForType(BlobType.OCR_BLOBS).forEach { sdk.createBlobManager().fetch(it) }
        val ocr = sdk.createOcrEngineManager()
        // OcrConfig chooses the Tesseract engine and the set of languages to load, here English
        // only.
        ocr.setOcrConfig(OcrEngineManager.OcrConfig(OcrEngineManager.EngineMode.TESSERACT, setOf(Language.ENG)))

        val bitmap = Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Paint draws black by default, so the 48-pixel anti-aliased text sits dark on white. The
        // expected result is exactly the string drawn.
        Canvas(bitmap).drawText("HELLO SCANNER 2024", 20f, 80f, Paint().apply { textSize = 48f; isAntiAlias = true })

        val result = (ocr.recognizeFromBitmap(bitmap) as Result.Success).data
        assertEquals("HELLO SCANNER 2024", result.recognizedText)
        // After the run, installedLanguages holds English and nothing else.
        assertEquals(setOf(Language.ENG), ocr.installedLanguages)

        // A plain image file, read as it is by a manager whose storage encrypts.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "text.png").apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // The second manager shares the first one's language data path and legacy page storage,
        // but its file processor encrypts.
        val encrypting = GalleroSdkOcrEngineManager(ocr.languageDataPath, EncryptedFileIOProcessor(RuntimeEnvironment.getApplication()), sdk.legacyPageFileStorage)
        encrypting.setOcrConfig(OcrEngineManager.OcrConfig(OcrEngineManager.EngineMode.TESSERACT, setOf(Language.ENG)))
        // The PNG was written directly, without encryption. With sourceFilesEncrypted = false the
        // encrypting manager still returns the same text.
        assertEquals("HELLO SCANNER 2024", (encrypting.recognizeFromUris(listOf(Uri.fromFile(file)), sourceFilesEncrypted = false) as Result.Success).data.recognizedText)
    }
}
