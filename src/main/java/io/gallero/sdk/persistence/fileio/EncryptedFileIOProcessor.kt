/*
 * Wraps the raw file streams, so FileIOProcessor.readImage decrypts before it decodes. A failure
 * to set up a stream surfaces as an EncryptionArgumentsException.
 */
package io.gallero.sdk.persistence.fileio

import android.content.Context
import android.util.Base64
import io.gallero.common.Result
import io.gallero.cryptio.AesGcmDecryptingInputStream
import io.gallero.cryptio.AesGcmEncryptingOutputStream
import io.gallero.sdk.exceptions.crypto.EncryptionArgumentsException
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom

/**
 * Encrypts files with AES-GCM under a 256-bit key made once per installation and kept in the
 * application's private preferences.
 */
class EncryptedFileIOProcessor(context: Context) : FileIOProcessor() {

    override val useEncryption = true

    /**
     * The key is loaded or made during construction. A stored value is Base64-decoded; otherwise
     * 32 random bytes are stored first. Changing or deleting the stored value leaves the files
     * encrypted earlier unreadable.
     */
    private val key: ByteArray = run {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        preferences.getString(KEY, null)?.let { Base64.decode(it, Base64.NO_WRAP) }
            ?: ByteArray(32).also {
                SecureRandom().nextBytes(it)
                // commit writes synchronously, so the key is saved before any file is encrypted
                // with it.
                preferences.edit().putString(KEY, Base64.encodeToString(it, Base64.NO_WRAP)).commit()
            }
    }

    /**
     * Both stream methods throw instead of returning a failure, which fits the CoreStreamProvider
     * signatures.
     */
    override fun openFileInputStream(file: File): InputStream =
        when (val result = AesGcmDecryptingInputStream.createAesGcmDecryptingInputStream(file.inputStream(), key)) {
            is Result.Success -> result.data
            is Result.Failure -> throw EncryptionArgumentsException(result.message)
        }

    override fun openFileOutputStream(file: File): OutputStream =
        when (val result = AesGcmEncryptingOutputStream.createAesGcmEncryptingOutputStream(file.outputStream(), key)) {
            is Result.Success -> result.data
            is Result.Failure -> throw EncryptionArgumentsException(result.message)
        }

    private companion object {
        const val PREFERENCES = "io.gallero.sdk.persistence.fileio"
        const val KEY = "key"
    }
}
