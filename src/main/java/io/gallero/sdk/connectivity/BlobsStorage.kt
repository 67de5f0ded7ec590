/*
 * Returns the folder Uri it was given, by default a relative "ocr_blobs".
 */
package io.gallero.sdk.connectivity

import android.net.Uri

class BlobsStorage(
        private val tessDataFolder: Uri = Uri.parse("ocr_blobs")
) {

    fun ocrBlobsPath(): Uri = tessDataFolder
}
