/*
 * Holds a PDF URI with creation options and resolves the URI to a File lazily, on first access. A
 * file-scheme URI maps straight to its file; any other URI is copied to a file through
 * contentToFile, which sets a flag so that deleteTmpPdfFile later removes that copy.
 */
package io.gallero.sdk_wrapper.document.operations.document

import android.content.ContentResolver
import androidx.core.net.toFile
import io.gallero.sdk_wrapper.extensions.contentToFile
import io.gallero.sdk_wrapper.extensions.toValidUri
import java.io.File

data class SBDCreateDocumentFromPdfParams(
    private val pdfFileUri: String = "",
    val options: SBDCreateDocumentOptions = SBDCreateDocumentOptions(),
) {

    /** Set when the PDF was copied to a temporary file that should be deleted afterwards. */
    @Transient private var deleteTmpPdfFile: Boolean = false

    /**
     * The lazy delegate field is marked transient, so serialization skips the resolved file.
     */
    @delegate:Transient
    val pdfFile: File by lazy {
        val uri = pdfFileUri.toValidUri()

        if (uri.scheme == ContentResolver.SCHEME_FILE) uri.toFile()
        else uri.run { deleteTmpPdfFile = true; contentToFile() }
    }

    fun deleteTmpPdfFile() {
        // The flag is set only inside the lazy initializer, so reading pdfFile here never triggers
        // a fresh copy; errors from delete are ignored.
        if (deleteTmpPdfFile) runCatching { pdfFile.delete() }
    }
}
