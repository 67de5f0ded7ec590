package io.gallero.cryptio

import io.gallero.common.Result
import java.io.FilterOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Wraps [OutputStream] to provide AES GCM encryption of data written to the stream.
 */
@Suppress("KotlinJniMissingFunction")
class AesGcmEncryptingOutputStream(
    outputStream: OutputStream,
    outBufferSize: Int = 4096
) : FilterOutputStream(outputStream) {

    private var nativeImplPtr: Long = 0L
    /**
     * Scratch for write(Int); toByte keeps the low 8 bits, as OutputStream requires.
     */
    private val inBuffer = ByteArray(1)
    private val outBuffer = ByteArray(outBufferSize)

    override fun write(b: Int) {
        inBuffer[0] = b.toByte()
        write(inBuffer, 0, 1)
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        var offset = off
        var remainingBytesCount = len

        // Loops because native code may fill outBuffer before consuming all input; len 0 never
        // reaches native code.
        while (remainingBytesCount > 0) {
            val result =
                crypt(b, inBufferOffset = offset, inBufferLength = remainingBytesCount, outBuffer = outBuffer, outBufferOffset = 0, outBuffer.size)
            when (result) {
                is Result.Success -> {
                    val bytesWritten = result.data
                    out.write(outBuffer, 0, bytesWritten)
                    // Advances by bytes consumed, not produced, e.g. 10000 input bytes with a 4096
                    // buffer take several rounds.
                    val bytesRead = getLastBytesRead()
                    offset += bytesRead
                    remainingBytesCount -= bytesRead
                }
                is Result.Failure -> throw IOException(result.message)
            }
        }
    }

    override fun close() {
        // After the first close the pointer is zero, so later calls only reach super.close.
        if (nativeImplPtr != 0L) {
            try {
                // cryptFinal completes encryption first; the loop below then drains the output
                // still held natively, including the tag.
                val finalResult = cryptFinal()
                if (finalResult is Result.Failure) {
                    throw IOException(finalResult.message)
                }

                var bytesWritten = 0
                do {
                    when (val result = crypt(null, 0, 0, outBuffer, 0, outBuffer.size)) {
                        is Result.Success -> {
                            bytesWritten = result.data
                            out.write(outBuffer, 0, bytesWritten)
                        }
                        is Result.Failure -> throw IOException(result.message)
                    }
                } while (bytesWritten >= outBuffer.size)
            } finally {
                // Runs even when finalizing or writing throws, so native state is always freed.
                destroy()
                nativeImplPtr = 0L
                // Flushes and closes out.
                super.close()
            }
        } else {
            // Flushes and closes out.
            super.close()
        }
    }

    private external fun init(key: ByteArray, aad: ByteArray?): Result<Unit>

    private external fun crypt(
        inBuffer: ByteArray?,
        inBufferOffset: Int,
        inBufferLength: Int,
        outBuffer: ByteArray,
        outBufferOffset: Int,
        outBufferLength: Int,
    ): Result<Int>

    private external fun cryptFinal(): Result<Unit>

    private external fun getLastBytesRead(): Int

    private external fun destroy()

    companion object {
        /**
         * Creates a new instance of [AesGcmEncryptingOutputStream].
         * @param outputStream output stream of result of encryption
         * @param key encryption key
         * @param aad additional authenticated data (can be used secondary data to authenticate - they are not stored in encrypted data, so for decryption you need to store them manually)
         * @param inBufferSize size of the buffer receiving encrypted data before it is written to [outputStream]
         * @return encrypting output stream or error in case of errors.
         */
        @JvmStatic fun createAesGcmEncryptingOutputStream(
            outputStream: OutputStream,
            key: ByteArray,
            aad: ByteArray? = null,
            inBufferSize: Int = 4096
        ): Result<AesGcmEncryptingOutputStream> {
            // inBufferSize becomes the output buffer, the largest chunk written to outputStream at
            // once.
            val encryptingStream = AesGcmEncryptingOutputStream(outputStream, inBufferSize)
            val initResult = encryptingStream.init(key, aad)
            if (initResult is Result.Failure) {
                return initResult
            }
            return Result.Success(encryptingStream)
        }
    }
}
