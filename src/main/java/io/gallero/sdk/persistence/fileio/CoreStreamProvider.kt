package io.gallero.sdk.persistence.fileio

import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * Opens the streams through which files are read and written, encrypting them or not.
 */
interface CoreStreamProvider {
    fun openFileInputStream(file: File): InputStream
    fun openFileOutputStream(file: File): OutputStream
}
