/*
 * Base of the file readers and writers. Subclasses supply the streams, and readImage decodes
 * through them and closes the stream. A file that can't be decoded throws IOException.
 */
package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.IOException

abstract class FileIOProcessor : ImageFileIOProcessor {

    abstract val useEncryption: Boolean

    @Throws(IOException::class)
    override fun readImage(uri: Uri): Bitmap =
        openFileInputStream(File(uri.path!!)).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("Can't decode image $uri")
}
