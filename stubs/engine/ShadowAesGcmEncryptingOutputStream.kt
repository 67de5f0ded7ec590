/*
 * Stand-in for the native engine (see README, "Stand-ins"): the encrypting stream's natives, over
 * AesGcmCipher.
 */
package engine

import io.gallero.common.Result
import io.gallero.cryptio.AesGcmEncryptingOutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(AesGcmEncryptingOutputStream::class)
class ShadowAesGcmEncryptingOutputStream {

    @field:RealObject
    lateinit var stream: AesGcmEncryptingOutputStream

    private val cipher = AesGcmCipher(encrypt = true)

    @Implementation
    fun init(key: ByteArray, aad: ByteArray?): Result<Unit> = cipher.init(key, aad).also {
        if (it is Result.Success) setNativeImplPtr(stream, 1L)
    }

    @Implementation
    fun crypt(inBuffer: ByteArray?, inBufferOffset: Int, inBufferLength: Int, outBuffer: ByteArray, outBufferOffset: Int, outBufferLength: Int): Result<Int> =
        cipher.crypt(inBuffer, inBufferOffset, inBufferLength, outBuffer, outBufferOffset, outBufferLength)

    @Implementation
    fun cryptFinal(): Result<Unit> = cipher.cryptFinal()

    @Implementation
    fun getLastBytesRead(): Int = cipher.lastBytesRead

    @Implementation
    fun destroy() {}
}
