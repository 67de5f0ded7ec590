package io.gallero.sdk.persistence.fileio

import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EncryptedFileIOProcessorTest {

    @Test
    fun writtenFilesReadBackAndAChangedByteFails() {
        val processor = EncryptedFileIOProcessor(RuntimeEnvironment.getApplication())
        val file = File.createTempFile("encrypted", ".bin")
        val data = ByteArray(10_000) { (it * 7).toByte() }
        processor.openFileOutputStream(file).use { it.write(data) }

        val stored = file.readBytes()
        assertFalse(stored.copyOfRange(12, 40).contentEquals(data.copyOfRange(0, 28)))
        assertArrayEquals(data, processor.openFileInputStream(file).use { it.readBytes() })
        // The key outlives the processor.
        val another = EncryptedFileIOProcessor(RuntimeEnvironment.getApplication())
        assertArrayEquals(data, another.openFileInputStream(file).use { it.readBytes() })

        stored[5000] = (stored[5000] + 1).toByte()
        file.writeBytes(stored)
        try {
            processor.openFileInputStream(file).use { it.readBytes() }
            throw AssertionError("a changed byte was accepted")
        } catch (expected: IOException) {
        }
    }
}
