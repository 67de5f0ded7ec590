/*
 * Holds shared literal values for the SDK: size limits, JPEG quality levels, key names, URI
 * schemes, MIME types, file extensions, a temp-file prefix, a default directory name and log tags.
 */
package io.gallero.sdk

object Constants {

    /**
     * Unlike the other members, this is public and not const, so Kotlin reads it through a getter
     * instead of inlining it at call sites.
     */
    val COMPATIBLE_LOCK_SCREEN_SIZE = 600
    internal const val maxImageSideSize = 4096

    internal const val JPEG_QUALITY = 90
    internal const val MAX_JPEG_QUALITY = 100

    internal const val META_INFO_OCR_BLOBS_PATH = "GALLERO_SDK_OCR_BLOBS_PATH"
    internal const val META_INFO_LICENSE_KEY = "GALLERO_SDK_LICENSE_KEY"

    internal const val FILE_SCHEME = "file"
    internal const val CONTENT_SCHEME = "content"

    internal const val MIME_JPEG = "image/jpeg"
    internal const val MIME_PDF = "application/pdf"

    internal const val EXTENSION_PDF = ".pdf"
    internal const val EXTENSION_JPG = ".jpg"
    internal const val EXTENSION_JPEG = ".jpeg"

    internal const val TEMP_FILE_PREFIX = "gallero_"

    internal const val DEFAULT_EXTERNAL_DIR_NAME = "Gallero"

    internal const val DEBUG_LOADER_TAG = "Loader"
    internal const val DEBUG_OCR_TAG = "OCR"

    internal const val CHECK_RESULT_ANNOTATION = "#getOrNull or #getOrThrow or #errorOrNull, #onSuccess or #onFailure"
}
