/*
 * Draws ZXing-encoded barcodes onto a white bitmap and feeds the page to the barcode scanner, once
 * through its frame handler and once directly. The first test checks that text, format, raw bytes
 * and normalized position come back for a QR code and an EAN-13. The second checks that a
 * configuration limited to QR codes and documents keeps only the SEPA code. The last checks that
 * the document parser splits a SEPA payload into named fields and reports failure for a payload
 * whose IBAN checksum does not hold.
 */
package io.gallero.sdk.barcode

import android.graphics.Bitmap
import android.graphics.Color
import org.robolectric.RuntimeEnvironment
import com.google.zxing.MultiFormatWriter
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.barcode.entity.BarcodeDocumentLibrary
import io.gallero.sdk.barcode.entity.SEPA
import io.gallero.sdk.camera.FrameHandler
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import com.google.zxing.BarcodeFormat as ZxingFormat

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BarcodeScannerTest {
    /**
     * The SDK is built before any test body runs, so GalleroSDK.sdkComponent, which every test
     * reads, is ready.
     */
    private val sdk = GalleroSDK(RuntimeEnvironment.getApplication())

    /** Draws each code at its place on a white page, as a camera would see it. */
    private fun page(vararg codes: Triple<String, ZxingFormat, Pair<Int, Int>>): ImageRef {
        val page = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        codes.forEach { (text, format, at) ->
            val matrix = MultiFormatWriter().encode(text, format, if (format == ZxingFormat.QR_CODE) 200 else 300, 150)
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                if (matrix[x, y]) page.setPixel(at.first + x, at.second + y, Color.BLACK)
            }
        }
        return ImageRef.fromBitmap(page)
    }

    @Test
    fun qrCodeAndEan13ComeBackWithTextAndFormatAndReachTheFrameHandlersListener() {
        val scanner = (GalleroSDK.sdkComponent.barcodeScannerFactory().create() as Result.Success).data
        val image = page(Triple("https://example.org/a", ZxingFormat.QR_CODE, 40 to 100), Triple("4006381333931", ZxingFormat.EAN_13, 400 to 120))

        val handler = BarcodeScannerFrameHandler(scanner)
        var received: List<BarcodeItem>? = null
        handler.addResultHandler { result, _ -> received = (result as Result.Success).data.barcodes; true }
        // The listener returns true, and handleFrame is expected to return true for this frame.
        assertTrue(handler.handleFrame(FrameHandler.Frame(image, 800, 400)))

        val found = received!!.associateBy { it.format }
        assertEquals("https://example.org/a", found.getValue(BarcodeFormat.QR_CODE).text)
        assertEquals("https://example.org/a", String(found.getValue(BarcodeFormat.QR_CODE).rawBytes))
        assertEquals("4006381333931", found.getValue(BarcodeFormat.EAN_13).text)
        // The EAN-13 was drawn from x = 400 on an 800-wide page, so every normalized corner x is
        // at least 400 / 800 = 0.5.
        assertTrue(found.getValue(BarcodeFormat.EAN_13).quadNormalized.all { it.x >= 0.5f })
    }

    @Test
    fun onlyConfiguredFormatsAndDocumentsAreReported() {
        // A multi-line payload that the parser recognizes as a SEPA document, as the last
        // assertion of this test checks.
        val sepa = "BCD\n002\n1\nSCT\nBFSWDE33BER\nWikimedia Foerdergesellschaft\nDE33100205000001194700\nEUR123.45\n\n\nSpende"
        val scanner = (GalleroSDK.sdkComponent.barcodeScannerFactory().create(BarcodeScannerConfiguration(
            barcodeFormatConfigurations = listOf(BarcodeFormatCommonConfiguration(formats = listOf(BarcodeFormat.QR_CODE))),
            onlyAcceptDocuments = true
        )) as Result.Success).data
        // The page holds a plain-text QR code, the SEPA QR code and an EAN-13 ending at x = 799.
        // Because only QR codes and only documents are accepted, the SEPA code alone should be
        // reported.
        val image = page(Triple("plain text", ZxingFormat.QR_CODE, 20 to 100), Triple(sepa, ZxingFormat.QR_CODE, 300 to 100),
            Triple("4006381333931", ZxingFormat.EAN_13, 500 to 120))

        val barcodes = (scanner.run(image) as Result.Success).data.barcodes
        assertEquals(listOf(sepa), barcodes.map { it.text })
        assertEquals("SEPA", barcodes.single().extractedDocument!!.type.name)
    }

    @Test
    fun sepaPayloadParsesIntoItsFieldsAndAWrongOneFails() {
        val parser = (GalleroSDK.sdkComponent.barcodeDocumentParserFactory().create() as Result.Success).data
        val result = (parser.parse("BCD\n002\n1\nSCT\nBFSWDE33BER\nWikimedia Foerdergesellschaft\nDE33100205000001194700\nEUR123.45") as Result.Success).data

        assertTrue(result.success)
        val sepa = BarcodeDocumentLibrary.wrapperFromGenericDocument(result.parsedDocument!!) as SEPA
        // Maps each field's type name to its OCR text; value!! expects every field to carry a
        // value.
        val fields = sepa.document.fields.associate { it.type.name to it.value!!.text }
        assertEquals("Wikimedia Foerdergesellschaft", fields["ReceiverName"])
        assertEquals("DE33100205000001194700", fields["ReceiverIBAN"])
        assertEquals("EUR123.45", fields["Amount"])

        // One digit of the IBAN changed: its checksum no longer holds.
        val wrong = (parser.parse("BCD\n002\n1\nSCT\nBFSWDE33BER\nWikimedia\nDE33100205000001194701\nEUR1") as Result.Success).data
        // A payload that fails validation still comes back as Result.Success, with success false
        // and no parsed document.
        assertFalse(wrong.success)
        assertEquals(null, wrong.parsedDocument)
    }
}
