package io.gallero.sdk_wrapper.document.extensions

import android.net.Uri
import androidx.core.net.toFile
import io.gallero.sdk.util.log.LoggerProvider
import io.gallero.sdk_wrapper.SBWrapper
import java.io.RandomAccessFile
import java.math.BigInteger
import java.nio.ByteBuffer
import java.security.MessageDigest

// Returns the URI with a `minihash` query parameter: an MD5 over the file length and
// a 32 KB block read from the middle of the file. Falls back to the plain URI on error.
fun Uri.withHash(): String {
    // Any failure, such as a non-file URI or an unreadable file, is logged and the plain URI
    // string is returned.
    try {
        val file = this.toFile()
        val digest = MessageDigest.getInstance("MD5")
        val buffer = ByteBuffer.allocate(java.lang.Long.BYTES)
        val length = file.length()
        // Including the length separates files whose sampled block matches but whose size differs.
        buffer.putLong(length)
        digest.update(buffer.array())
        RandomAccessFile(file, "r").use {
            val bufferedSize = 32 * 1024
            val fileContentInBytes = ByteArray(bufferedSize)
            if (length > bufferedSize) {
                // Centres the 32 KB block: a 102400-byte file seeks to 34816. Shorter files are
                // read from 0, and the zero padding is hashed too.
                it.seek((length - bufferedSize) / 2)
            }
            it.read(fileContentInBytes)
            digest.update(fileContentInBytes)
        }
        val md5Hex =
            BigInteger(1, digest.digest()).toString(16)
        return this.buildUpon()
            .appendQueryParameter("minihash", md5Hex)
            .build().toString()
    } catch (e: Throwable) {
        LoggerProvider.getLogger().e(
            SBWrapper.loggerTag, e.message ?: "Error while hashing the URI"
        )
    }
    return this.toString()
}
