/*
 * Runs GalleroSdkImageProcessor's rotation, corner crop, resize and filters on small bitmaps of
 * known colours under Robolectric's native graphics, then checks the result sizes and sampled
 * pixels. Each operation starts from the same source ImageRef, and its result is read back with
 * toBitmap(). The crop on the unrotated 40x20 layout shows that rotating leaves the source
 * unchanged.
 */
package io.gallero.sdk.imageprocessing

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.image.ImageRotation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageProcessorTest {

    @Test
    fun rotateCropAndResizeGiveTheExpectedSizesAndPixels() {
        // 40x20, left half red, right half blue, a green pixel at the top left corner
        val bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        for (x in 20 until 40) for (y in 0 until 20) bitmap.setPixel(x, y, Color.BLUE)
        bitmap.setPixel(0, 0, Color.GREEN)
        val image = ImageRef.fromBitmap(bitmap)
        val processor = GalleroSdkImageProcessor.create()

        // Clockwise rotation maps source pixel (x, y) of the 40x20 image to (19 - y, x). The green
        // corner (0,0) goes to (19,0), and (10,30) comes from source (30,9) in the blue half.
        val rotated = processor.rotate(image, ImageRotation.CLOCKWISE_90).getOrThrow().toBitmap().getOrThrow()
        assertEquals(20 to 40, rotated.width to rotated.height)
        assertEquals(Color.GREEN, rotated.getPixel(19, 0))
        assertEquals(Color.BLUE, rotated.getPixel(10, 30))

        // Corners are fractions of the image size, listed clockwise from top-left. x from 0.5 to 1
        // over the full height is the 20x20 blue half.
        val rightHalf = listOf(PointF(0.5f, 0f), PointF(1f, 0f), PointF(1f, 1f), PointF(0.5f, 1f))
        val cropped = processor.crop(image, rightHalf).getOrThrow().toBitmap().getOrThrow()
        assertEquals(20 to 20, cropped.width to cropped.height)
        assertEquals(Color.BLUE, cropped.getPixel(10, 10))

        // A size of 10 scales the longer side to 10 and keeps the 2:1 ratio, so 40x20 becomes
        // 10x5: red left of column 5, blue right of it.
        val resized = processor.resize(image, 10).getOrThrow().toBitmap().getOrThrow()
        assertEquals(10 to 5, resized.width to resized.height)
        assertEquals(Color.RED, resized.getPixel(2, 2))
        assertEquals(Color.BLUE, resized.getPixel(7, 2))
    }

    @Test
    fun filtersSetLevelsAndBinarize() {
        // a horizontal grey ramp from 0 to 250
        val bitmap = Bitmap.createBitmap(26, 4, Bitmap.Config.ARGB_8888)
        // Column x has grey level x * 10, so column 5 is 50, column 10 is 100 and column 16 is
        // 160.
        for (x in 0 until 26) for (y in 0 until 4) bitmap.setPixel(x, y, Color.rgb(x * 10, x * 10, x * 10))
        val image = ImageRef.fromBitmap(bitmap)
        val processor = GalleroSdkImageProcessor.create()

        // The points 0.2 and 0.6 of 255 are 51 and 153. 50 lies below 51 and goes black, and 160
        // lies above 153 and goes white. 49 / 102 * 255 is 122.5, which the filter gives as 123.
        val levels = processor.applyFilter(image, WhiteBlackPointFilter(0.2, 0.6)).getOrThrow().toBitmap().getOrThrow()
        assertEquals(Color.BLACK, levels.getPixel(5, 0))
        // (100 - 51) / (153 - 51) * 255
        assertEquals(Color.rgb(123, 123, 123), levels.getPixel(10, 0))
        assertEquals(Color.WHITE, levels.getPixel(16, 0))

        // The binarization filter is named only by _type in a parameter map. Dark column 2 (level
        // 20) comes out black and bright column 23 (level 230) comes out white.
        val binary = processor.applyFilter(image, ParametricFilter(mapOf("_type" to "GalleroBinarizationFilter"))).getOrThrow().toBitmap().getOrThrow()
        assertEquals(Color.BLACK, binary.getPixel(2, 1))
        assertEquals(Color.WHITE, binary.getPixel(23, 1))
    }
}
