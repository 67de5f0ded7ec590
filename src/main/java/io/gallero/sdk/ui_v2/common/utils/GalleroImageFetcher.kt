/*
 * Loads a Gallero image for Coil: the wrapped local file uri becomes a File, FileIOProcessor opens
 * it, and the stream is wrapped as a buffered Okio source and returned as JPEG data read from
 * disk.
 */
package io.gallero.sdk.ui_v2.common.utils

import androidx.core.net.toFile
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import io.gallero.sdk.persistence.fileio.FileIOProcessor
import okio.buffer
import okio.source

internal class GalleroImageFetcher(
    private val imageUri: GalleroImageUri,
    private val fileIOProcessor: FileIOProcessor,
    private val options: Options
) : Fetcher {
    override suspend fun fetch(): FetchResult? {
        // toFile() accepts only "file" scheme uris and throws for any other scheme, so
        // GalleroImageUri must wrap a local file uri.
        val imageInputStream = fileIOProcessor.openFileInputStream(imageUri.uri.toFile())
        // When the processor gives no stream, fetch returns null instead of a source.
        if (imageInputStream != null) {
            val imageSource = ImageSource(imageInputStream.source().buffer(), options.context)
            return SourceResult(
                source = imageSource,
                mimeType = "image/jpeg",
                dataSource = DataSource.DISK
            )
        } else {
            return null
        }
    }
}
