package io.gallero.sdk.util

import android.content.ContentResolver
import android.net.Uri
import io.gallero.common.Result
import io.gallero.sdk.image.BufferImageLoadOptions
import io.gallero.sdk.image.ImageRef

/** Loads the images of the content URIs among [uris], in order; other URIs are left out. */
fun ContentResolver.filterContentUrisAndConvertToImageRefs(uris: List<Uri>, options: BufferImageLoadOptions): Result<List<ImageRef>> {
    val images = mutableListOf<ImageRef>()
    return try {
        uris.filter { it.scheme == ContentResolver.SCHEME_CONTENT }.forEach { uri ->
            images += openInputStream(uri)?.use { ImageRef.fromInputStream(it, options) } ?: throw Result.IoError("Can't open $uri")
        }
        Result.Success(images)
    } catch (failure: Result.Failure) {
        images.forEach { it.close() }
        failure
    } catch (e: Exception) {
        images.forEach { it.close() }
        Result.IoError(e.message ?: "IO error")
    }
}

/** Loads the image that this URI names through [contentResolver]. */
fun Uri.toImageRef(contentResolver: ContentResolver): Result<ImageRef> = try {
    contentResolver.openInputStream(this)?.use { Result.Success(ImageRef.fromInputStream(it)) } ?: Result.IoError("Can't open $this")
} catch (e: Exception) {
    Result.IoError(e.message ?: "IO error")
}
