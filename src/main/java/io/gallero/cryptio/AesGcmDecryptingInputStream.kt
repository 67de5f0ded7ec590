package io.gallero.cryptio

import io.gallero.common.Result
import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Wraps [InputStream] to provide AES GCM decryption of data read from that stream.
 * It's intended to read encrypted data from stream in full, even if you are not reading data from it.
 * Failing to do this may cause loss of authentication data, and hence make it impossible
 * to verify that data is authentic (read data verification).
 */
@Suppress("KotlinJniMissingFunction")
class AesGcmDecryptingInputStream private constructor(
    inputStream: InputStream,
    inBufferSize: Int = 4096
) : FilterInputStream(inputStream) {

    private val inBuffer = ByteArray(inBufferSize)
    private var outBufferSingleByte = ByteArray(1)
    private var inBufferOffset = 0
    private var inBufferEnd = 0
    private var nativeImplPtr = 0L
    private var finished = false

    override fun read(): Int {
        val result = read(outBufferSingleByte, 0, 1)
        // Masking gives 0..255, so a 0xFF byte is not mistaken for the -1 end marker.
        return if (result == -1) -1 else outBufferSingleByte[0].toInt() and 0xFF
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        // Once the authentication tag has been checked, every later call returns -1 without
        // reaching native code.
        if (finished) {
            return -1
        }

        if (len == 0) {
            return 0
        }

        // Native code may consume input without producing output yet, so this loops until it
        // produces some or everything is out.
        while (true) {
            // Refills only after native code has consumed all buffered ciphertext, since it may
            // take fewer bytes than offered.
            if (inBufferEnd != -1 && inBufferOffset == inBufferEnd) {
                inBufferOffset = 0
                inBufferEnd = `in`.read(inBuffer)
            }

            // At source end crypt gets null input and length 0 so it flushes what it still holds.
            when (val result = crypt(
                if (inBufferEnd != -1) inBuffer else null,
                if (inBufferEnd != -1) inBufferOffset else 0,
                if (inBufferEnd != -1) inBufferEnd - inBufferOffset else 0,
                b,
                off,
                len
            )) {
                is Result.Success -> {
                    val bytesWritten = result.data
                    // Zero output with the source exhausted means all plaintext is out; cryptFinal
                    // then checks the authentication tag and a mismatch becomes an IOException.
                    if (bytesWritten == 0 && inBufferEnd == -1) {
                        val finalResult = cryptFinal()
                        if (finalResult is Result.Failure) {
                            throw IOException(finalResult.message)
                        }
                        finished = true
                        return -1
                    }
                    // Advances by what native code consumed, e.g. 4096 offered and 1000 taken
                    // resumes at offset 1000 next time.
                    inBufferOffset += getLastBytesRead()
                    if (bytesWritten > 0) {
                        return bytesWritten
                    }
                }
                is Result.Failure -> throw IOException(result.message)
            }
        }
    }

    override fun close() {
        // Zero check frees native state only once across repeated close calls.
        if (nativeImplPtr != 0L) {
            destroy()
            nativeImplPtr = 0L
        }
        super.close()
    }

    private external fun init(key: ByteArray, aad: ByteArray?): Result<Unit>

    private external fun crypt(
        inBuffer: ByteArray?,
        inBufferOffset: Int,
        inBufferLength: Int,
        outBuffer: ByteArray,
        outBufferOffset: Int,
        outBufferLength: Int
    ): Result<Int>

    private external fun cryptFinal(): Result<Unit>

    private external fun getLastBytesRead(): Int

    private external fun destroy()

    companion object {
        /**
         * Creates a new instance of [AesGcmDecryptingInputStream].
         * @param inputStream encrypted data input stream.
         * @param key encryption key buffer.
         * @param aad optional additional authentication data (AAD) buffer.
         * @param inBufferSize size of buffer containing encrypted data to decrypt.
         * @return decrypting input stream in case of success, error otherwise.
         * @remark Intended to be called with AES GCM encrypted input stream.
         */
        @JvmStatic fun createAesGcmDecryptingInputStream(
            inputStream: InputStream,
            key: ByteArray,
            aad: ByteArray? = null,
            inBufferSize: Int = 4096
        ): Result<AesGcmDecryptingInputStream> {
            val decryptingStream = AesGcmDecryptingInputStream(inputStream, inBufferSize)
            // On failure the wrapper is dropped unclosed; the caller still owns inputStream.
            val initResult = decryptingStream.init(key, aad)
            if (initResult is Result.Failure) {
                return initResult
            }
            return Result.Success(decryptingStream)
        }
    }
}
