package io.gallero.sdk_wrapper.document.utils

import java.io.File
import java.util.UUID

object SBDStorageUtils {
    /** A new, unused JPEG file path in [directory]. */
    fun buildImageFilePathInDirectory(directory: File): File = File(directory, "${UUID.randomUUID()}.jpg")
}
