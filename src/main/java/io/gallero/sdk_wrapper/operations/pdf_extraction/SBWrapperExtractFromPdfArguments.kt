package io.gallero.sdk_wrapper.operations.pdf_extraction

import android.content.ContentResolver
import androidx.core.net.toFile
import io.gallero.sdk_wrapper.extensions.contentToFile
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.io.File

/**
 * A PDF to take images from. A PDF that is not a file is copied to a temporary file, which
 * deleteTmpPdfFile removes. quality (0..100) and scaling are those of the extracted images.
 */
class SBWrapperExtractFromPdfArguments(
    private val pdfFileUri: String = "",
    val quality: Int = 90,
    val scaling: Float = 2f,
) {
    @Transient private var pdfFile: File? = null

    fun getPdfFile(): File = pdfFile ?: pdfFileUri.toValidUri().let {
        if (it.scheme == ContentResolver.SCHEME_FILE) it.toFile() else it.contentToFile().also { file -> pdfFile = file }
    }

    fun deleteTmpPdfFile() {
        pdfFile?.let { runCatching { it.delete() } }
    }
}
