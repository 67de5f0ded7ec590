/*
 * Checks the VIN scanner under Robolectric with native graphics on two kinds of synthetic image: a
 * Code 39 barcode and a line of monospace text. Each test gets a scanner from the SDK component's
 * factory and runs it on two inputs. The first is a VIN whose ninth character, its check digit, is
 * X. The second is the same VIN with that character replaced by 1, which should fail validation.
 * The sdk field is built when the test instance is constructed, before any test reads
 * GalleroSDK.sdkComponent.
 */
package io.gallero.sdk.vin

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.image.ImageRef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class VinScannerTest {
    private val sdk = GalleroSDK(RuntimeEnvironment.getApplication())

    private fun code39(text: String): ImageRef {
        // The 600x120 matrix is placed at offset (50, 40) on a white 700x200 page, which leaves a
        // blank margin of 50 px on each side and 40 px above and below.
        val matrix = MultiFormatWriter().encode(text, BarcodeFormat.CODE_39, 600, 120)
        val page = Bitmap.createBitmap(700, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
            if (matrix[x, y]) page.setPixel(50 + x, 40 + y, Color.BLACK)
        }
        return ImageRef.fromBitmap(page)
    }

    @Test
    fun vinBarcodeComesBackWithItsVinAndAWrongCheckDigitDoesNotSucceed() {
        // A failed create shows up as a ClassCastException from this cast, so the test errors
        // rather than failing an assertion.
        val scanner = (GalleroSDK.sdkComponent.vinScannerFactory().create() as Result.Success).data

        val barcode = (scanner.run(code39("1M8GDM9AXKP042788")) as Result.Success).data.barcodeResult
        assertEquals("1M8GDM9AXKP042788", barcode.extractedVIN)
        assertEquals(VinBarcodeExtractionStatus.SUCCESS, barcode.status)

        val wrong = (scanner.run(code39("1M8GDM9A1KP042788")) as Result.Success).data.barcodeResult
        // Any status other than SUCCESS passes, but run itself must still return Result.Success.
        assertNotEquals(VinBarcodeExtractionStatus.SUCCESS, wrong.status)
    }

    private fun text(line: String): ImageRef = ImageRef.fromBitmap(Bitmap.createBitmap(900, 140, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        // With the baseline at y 90 and a text size of 56, the glyphs sit inside the 140 px
        // height.
        Canvas(this).drawText(line, 20f, 90f, Paint().apply { textSize = 56f; typeface = Typeface.MONOSPACE; isAntiAlias = true })
    })

    @Test
    fun vinWrittenAsTextComesBackWhenItsCheckDigitIsRight() {
        val scanner = (GalleroSDK.sdkComponent.vinScannerFactory().create() as Result.Success).data

        val read = (scanner.run(text("1M8GDM9AXKP042788")) as Result.Success).data.textResult
        assertEquals("1M8GDM9AXKP042788", read.rawText)
        assertTrue(read.validationSuccessful)

        // Only the validation flag is checked for the altered VIN, not the text read back.
        assertFalse((scanner.run(text("1M8GDM9A1KP042788")) as Result.Success).data.textResult.validationSuccessful)
    }
}
