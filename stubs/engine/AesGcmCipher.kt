/*
 * Stand-in for the native engine (see README, "Stand-ins"): the AES-GCM state behind the cryptio
 * streams, over javax.crypto. An encrypted stream is a random 12-byte IV (nonce), the ciphertext, then the
 * 16-byte tag. Output the caller's buffer can't take yet waits in pending.
 */
package engine

import io.gallero.common.Result
import java.security.GeneralSecurityException
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

class AesGcmCipher(private val encrypt: Boolean) {

    private var key: SecretKeySpec? = null
    private var aad: ByteArray? = null
    private var cipher: Cipher? = null
    private var nonce = ByteArray(0)
    private var pending = ByteArray(0)
    private var finished = false
    var lastBytesRead = 0
        private set

    fun init(key: ByteArray, aad: ByteArray?): Result<Unit> {
        if (key.size != 16 && key.size != 24 && key.size != 32) return Result.InvalidArgumentError("An AES key has 16, 24 or 32 bytes, not ${key.size}")
        this.key = SecretKeySpec(key, "AES")
        this.aad = aad
        if (encrypt) {
            nonce = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
            pending = nonce
            start()
        }
        return Result.Success.UNIT
    }

    private fun start() {
        cipher = Cipher.getInstance("AES/GCM/NoPadding").apply {
            init(if (encrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, nonce))
            aad?.let { updateAAD(it) }
        }
    }

    /**
     * Takes all of the input (null: the input has ended, so decryption finishes and checks the tag)
     * and hands out as much output as fits.
     */
    fun crypt(input: ByteArray?, inOffset: Int, inLength: Int, output: ByteArray, outOffset: Int, outLength: Int): Result<Int> = try {
        lastBytesRead = 0
        if (input != null) {
            var offset = inOffset
            var length = inLength
            if (cipher == null) {
                val ivPart = minOf(length, IV_SIZE - nonce.size)
                nonce += input.copyOfRange(offset, offset + ivPart)
                offset += ivPart
                length -= ivPart
                if (nonce.size == IV_SIZE) start()
            }
            if (length > 0) cipher?.update(input, offset, length)?.let { pending += it }
            lastBytesRead = inLength
        } else if (!encrypt && !finished) {
            finish()
        }
        val count = minOf(pending.size, outLength)
        pending.copyInto(output, outOffset, 0, count)
        pending = pending.copyOfRange(count, pending.size)
        Result.Success(count)
    } catch (e: GeneralSecurityException) {
        Result.InvalidDataError(e.message ?: "Decryption failed")
    }

    fun cryptFinal(): Result<Unit> = try {
        if (!finished) finish()
        Result.Success.UNIT
    } catch (e: GeneralSecurityException) {
        Result.InvalidDataError(e.message ?: "Decryption failed")
    }

    private fun finish() {
        val cipher = cipher ?: throw GeneralSecurityException("The encrypted data ends before its IV")
        pending += cipher.doFinal()
        finished = true
    }

    private companion object {
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
