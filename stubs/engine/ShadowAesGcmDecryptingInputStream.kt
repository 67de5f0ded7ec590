/*
 * Stand-in for the native engine (see README, "Stand-ins"): the decrypting stream's natives, over
 * AesGcmCipher.
 */
package engine

import io.gallero.common.Result
import io.gallero.cryptio.AesGcmDecryptingInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(AesGcmDecryptingInputStream::class)
class ShadowAesGcmDecryptingInputStream {

    @field:RealObject
    lateinit var stream: AesGcmDecryptingInputStream

    private val cipher = AesGcmCipher(encrypt = false)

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
