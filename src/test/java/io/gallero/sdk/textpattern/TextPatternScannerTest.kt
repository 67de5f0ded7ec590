/*
 * Runs the text-pattern scanner from the SDK component's factory on a line of text drawn into a
 * bitmap. It checks the raw text, the word boxes and the symbol boxes the default scanner returns.
 * A scanner built with a digits-only DefaultContentValidator then reads the same picture, and only
 * validationSuccessful changes. The init block builds GalleroSDK before any test reads
 * GalleroSDK.sdkComponent.
 */
package io.gallero.sdk.textpattern

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.image.ImageRef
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
class TextPatternScannerTest {
    init {
        // JUnit makes a new instance for each test method, so the SDK is constructed again before
        // every test.
        GalleroSDK(RuntimeEnvironment.getApplication())
    }

    private fun text(line: String) = ImageRef.fromBitmap(Bitmap.createBitmap(700, 140, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        // A 56 px line on its baseline at y = 90 fits inside the 140 px height, starting 20 px
        // from the left edge.
        Canvas(this).drawText(line, 20f, 90f, Paint().apply { textSize = 56f; isAntiAlias = true })
    })

    @Test
    fun theTextInTheImageComesBackWithItsWordsAndOnlyTheValidatorDecidesWhetherItCounts() {
        val factory = GalleroSDK.sdkComponent.textPatternScannerFactory()
        val read = (factory.create().getOrThrow().run(text("SERIAL 4711")) as Result.Success).data
        assertEquals("SERIAL 4711", read.rawText)
        assertTrue(read.validationSuccessful)
        assertEquals(listOf("SERIAL", "4711"), read.wordBoxes.map { it.text })
        // "SERIAL 4711" has 11 characters, and the count of 10 leaves out the space: one symbol
        // box per visible character.
        assertEquals(10, read.symbolBoxes.size)
        // The first word ends at or before the point where the second begins, so the boxes come in
        // reading order and don't overlap.
        assertTrue(read.wordBoxes[0].boundingRect.right <= read.wordBoxes[1].boundingRect.left)

        val digitsOnly = factory.create(TextPatternScannerConfiguration(validator = DefaultContentValidator("0123456789"))).getOrThrow()
        // The letters of "SERIAL" fall outside the allowed characters, so the same read fails
        // validation, while "4711" alone passes.
        assertFalse((digitsOnly.run(text("SERIAL 4711")) as Result.Success).data.validationSuccessful)
        assertTrue((digitsOnly.run(text("4711")) as Result.Success).data.validationSuccessful)
    }
}
