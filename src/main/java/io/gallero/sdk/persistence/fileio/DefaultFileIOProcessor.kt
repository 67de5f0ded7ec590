/*
 * Plain FileIOProcessor: the streams are the file's own, so readImage decodes the stored bytes
 * directly, and useEncryption reports false.
 */
package io.gallero.sdk.persistence.fileio

import android.content.Context
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/** Reads and writes files as they are. */
class DefaultFileIOProcessor(context: Context) : FileIOProcessor() {

    override val useEncryption = false

    override fun openFileInputStream(file: File): InputStream = file.inputStream()

    override fun openFileOutputStream(file: File): OutputStream = file.outputStream()
}
