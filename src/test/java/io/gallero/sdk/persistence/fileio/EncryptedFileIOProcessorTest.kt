/*
 * Checks file encryption end to end. The SDK is initialized with encryption on, and a 10,000-byte
 * pattern is written through its file processor. The data is read back both through that processor
 * and through a new EncryptedFileIOProcessor, and then a one-byte change to the stored file must
 * make reading fail. Encryption and ImageRef's storage provider outlive the test, so the finally
 * block turns encryption off and gives ImageRef the SDK's processor again.
 */
package io.gallero.sdk.persistence.fileio

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.image.ImageRef
import java.io.File
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedFileIOProcessorTest {

    @Test
    fun writtenFilesReadBackAndAChangedByteFails() {
        val application = RuntimeEnvironment.getApplication()
        GalleroSDKInitializer().useFileEncryption(true).initialize(application)
        try {
            val processor = GalleroSDK(application).fileIOProcessor()
            assertTrue(processor.useEncryption)
            val file = File.createTempFile("encrypted", ".bin")
            // Byte i is i * 7 cut to a byte, so the data is not a run of one value.
            val data = ByteArray(10_000) { (it * 7).toByte() }
            processor.openFileOutputStream(file).use { it.write(data) }

            val stored = file.readBytes()
            // A stretch of the stored file must differ from the start of the plain data, so the
            // bytes are not stored as written.
            assertFalse(stored.copyOfRange(12, 40).contentEquals(data.copyOfRange(0, 28)))
            assertArrayEquals(data, processor.openFileInputStream(file).use { it.readBytes() })
            // The key outlives the processor.
            assertArrayEquals(data, EncryptedFileIOProcessor(application).openFileInputStream(file).use { it.readBytes() })

            // Adds one to a byte in the middle of the stored file and writes the file back.
            stored[5000] = (stored[5000] + 1).toByte()
            file.writeBytes(stored)
            try {
                // If the read succeeds, the AssertionError is thrown. It is not an IOException, so
                // it escapes the catch and fails the test.
                processor.openFileInputStream(file).use { it.readBytes() }
                throw AssertionError("a changed byte was accepted")
            } catch (expected: IOException) {
            }
        } finally {
            GalleroSDKInitializer().useFileEncryption(false).initialize(application)
            ImageRef.setStorageCryptingProvider(GalleroSDK(application).fileIOProcessor())
        }
    }
}
