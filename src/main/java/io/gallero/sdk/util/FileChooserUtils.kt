package io.gallero.sdk.util

import android.content.Context
import android.net.Uri
import io.gallero.sdk.persistence.fileio.FileIOProcessor

object FileChooserUtils {
    /** The file path of a file URI (or one without scheme); null for other URIs. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri, fileIOProcessor: FileIOProcessor): String? =
        if (uri.scheme == null || uri.scheme == "file") uri.path else null
}
