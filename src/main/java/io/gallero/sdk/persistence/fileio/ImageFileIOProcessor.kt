package io.gallero.sdk.persistence.fileio

import android.graphics.Bitmap
import android.net.Uri

interface ImageFileIOProcessor : CoreStreamProvider {
    /** Decodes the image file that uri names. */
    fun readImage(uri: Uri): Bitmap
}
