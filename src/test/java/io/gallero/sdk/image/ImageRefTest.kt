/*
 * Tests ImageRef, the SDK's image handle, under Robolectric with native graphics. It covers
 * decoding PNG and JPEG buffers, encoding again, counting references through serialization,
 * storing through a replaceable crypting provider, reading NV21 camera frames and reading heap
 * ByteBuffers. Test input comes from encoded(), a small bitmap with one red pixel, so each check
 * reads known pixels back. The image registry and the storage provider are both set on ImageRef
 * itself, not on one image. So an @After hook releases every image, and the storage test puts the
 * default provider back in its finally block.
 */
package io.gallero.sdk.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import io.gallero.common.Result
import io.gallero.sdk.persistence.fileio.DefaultFileIOProcessor
import io.gallero.sdk.persistence.fileio.EncryptedFileIOProcessor
import java.io.File
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageRefTest {

    /**
     * Releases every image after each test, so refs left open in one test do not appear in the
     * profiler snapshots of the next.
     */
    @After
    fun releaseAll() = ImageRef.releaseAllImages()

    private fun encoded(format: Bitmap.CompressFormat): ByteArray {
        // The bitmap is 3 wide and 2 high, all blue except the red top-left pixel; (0,0) and (2,1)
        // are the two opposite corners the tests read.
        val bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        bitmap.setPixel(0, 0, Color.RED)
        // Android ignores the quality value for PNG, which is lossless; for JPEG, 100 keeps
        // colours close enough for the threshold checks below.
        return ByteArrayOutputStream().also { bitmap.compress(format, 100, it) }.toByteArray()
    }

    @Test
    fun encodedImagesGiveTheirInfoPixelsAndRoundTrip() {
        val png = ImageRef.fromEncodedBuffer(encoded(Bitmap.CompressFormat.PNG))
        assertEquals(ImageInfo(2, 3, 24), png.info().getOrThrow())
        val bitmap = png.toBitmap().getOrThrow()
        assertEquals(Color.RED, bitmap.getPixel(0, 0))
        assertEquals(Color.BLUE, bitmap.getPixel(2, 1))

        // Encoding back to PNG is lossless, so the decoded copy must match the source corners
        // exactly.
        val again = png.encodeImage(EncodeImageOptions(format = EncodingFormat.PNG)).getOrThrow()
        val decoded = BitmapFactory.decodeByteArray(again, 0, again.size)
        assertEquals(Color.RED, decoded.getPixel(0, 0))
        assertEquals(Color.BLUE, decoded.getPixel(2, 1))

        // With the LAZY load mode, info() and toBitmap() still give the image's width and pixels.
        val jpeg = ImageRef.fromEncodedBuffer(encoded(Bitmap.CompressFormat.JPEG), BufferImageLoadOptions(loadMode = BufferLoadMode.LAZY))
        assertEquals(3, jpeg.info().getOrThrow().width)
        // JPEG is lossy, so the blue corner is checked only for a blue channel above 200, not for
        // an exact colour.
        assertTrue(Color.blue(jpeg.toBitmap().getOrThrow().getPixel(2, 1)) > 200)
    }

    @Test
    fun serializedReferencesKeepTheImageUntilTheLastRelease() {
        val image = ImageRef.fromEncodedBuffer(encoded(Bitmap.CompressFormat.PNG))
        val id = image.uniqueId!!.toString()
        // counts() gives the pair (strong, serialized) of reference counts the profiler lists for
        // this image, or null once the snapshot no longer lists it.
        fun counts() = GalleroSdkImageRefProfiler.makeSnapshot().imageRefProfiles
            .firstOrNull { it.refInfo.uniqueId == id }?.refInfo?.let { it.strongReferences to it.serializedReferences }

        // Serializing adds a serialized reference and keeps the strong one: 1 to 1.
        val serialized = image.serialize()
        assertEquals(1 to 1, counts())
        // Closing the only strong reference does not free the image, because the serialized
        // reference still holds it.
        image.close()
        assertEquals(0 to 1, counts())

        val before = GalleroSdkImageRefProfiler.makeSnapshot()
        // Deserializing turns the serialized reference into a strong one: 1 to 0.
        val restored = ImageRef.deserialize(serialized)
        assertEquals(1 to 0, counts())
        assertEquals(Color.RED, restored.toBitmap().getOrThrow().getPixel(0, 0))
        // Releasing the last reference removes the image. counts() then gives null, the diff
        // against the earlier snapshot lists the id as removed, and an ImageRef built again from
        // that id reports InvalidImageRefError.
        restored.close()
        assertEquals(null, counts())
        assertEquals(listOf(id), GalleroSdkImageRefProfiler.diff(before, GalleroSdkImageRefProfiler.makeSnapshot()).getOrThrow().removed)
        assertTrue(ImageRef(UUID.fromString(id), true).info() is Result.InvalidImageRefError)
    }

    @Test
    fun savedAndHibernatedImagesGoThroughTheStorageCryptingProvider() {
        val application = RuntimeEnvironment.getApplication()
        val file = File(application.filesDir, "saved.png")
        // The provider is set on ImageRef for all images, so the finally block restores the
        // default for later tests.
        ImageRef.setStorageCryptingProvider(EncryptedFileIOProcessor(application))
        try {
            val image = ImageRef.fromEncodedBuffer(encoded(Bitmap.CompressFormat.PNG))
            image.saveImage(file.path).getOrThrow()
            // The saved file is encrypted, so BitmapFactory cannot decode it and returns null.
            // fromPath reads it back through the same provider.
            assertEquals(null, file.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) })
            assertEquals(Color.RED, ImageRef.fromPath(file.path).toBitmap().getOrThrow().getPixel(0, 0))

            // After hibernate, toBitmap still returns the pixels; the blue corner is checked
            // against a threshold, not for an exact colour.
            image.hibernate().getOrThrow()
            assertTrue(Color.blue(image.toBitmap().getOrThrow().getPixel(2, 1)) > 200)
        } finally {
            ImageRef.setStorageCryptingProvider(DefaultFileIOProcessor(application))
        }
    }

    @Test
    fun cameraFramesAreConvertedRotatedAndCropped() {
        // 4x2 NV21, all pixels Y=81 U=90 V=240: red in BT.601
        val nv21 = ByteArray(8) { 81 } + byteArrayOf(240.toByte(), 90, 240.toByte(), 90)
        // NV21 holds 8 luma bytes for the 4x2 pixels, then 4 bytes of interleaved V and U, one
        // pair for each 2x2 block. Rotating 90 degrees clockwise turns 4x2 into 2x4.
        val frame = ImageRef.fromNv21(nv21, 4, 2, RawImageLoadOptions(orientation = ImageRotation.CLOCKWISE_90)).toBitmap().getOrThrow()
        assertEquals(2 to 4, frame.width to frame.height)
        assertTrue(Color.red(frame.getPixel(1, 3)) > 250 && Color.green(frame.getPixel(1, 3)) < 5)

        // The crop runs from column 2 to column 6 of a frame only 4 wide. Columns 2 and 3 keep
        // their red, and the part beyond the frame's edge comes out white, as pixel (3,1), taken
        // from column 5, shows.
        val beyond = ImageRef.fromNv21(nv21, 4, 2, RawImageLoadOptions(cropRect = Rect(2, 0, 6, 2))).toBitmap().getOrThrow()
        assertEquals(4 to 2, beyond.width to beyond.height)
        assertTrue(Color.green(beyond.getPixel(0, 0)) < 5)
        assertEquals(Color.WHITE, beyond.getPixel(3, 1))
    }

    @Test
    fun aHeapBufferDecodesOnlyItsRemainingBytes() {
        val png = encoded(Bitmap.CompressFormat.PNG)
        // The wrapped array is 4 zero bytes, then the PNG, then 4 more zero bytes. Position 4 and
        // a limit of 4 plus the PNG's size leave only the PNG bytes remaining.
        val image = ImageRef.fromEncodedBuffer(ByteBuffer.wrap(ByteArray(4) + png + ByteArray(4), 4, png.size))
        assertEquals(3, image.info().getOrThrow().width)
    }
}
