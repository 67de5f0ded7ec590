package io.gallero.sdk.docprocessing.compose

import android.net.Uri
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.pdfgeneration.PdfConfiguration
import io.gallero.sdk.persistence.page.legacy.Page
import java.io.File

/** Image files to compose; [encrypted] files are read through the SDK's file I/O processor. A null [outputFile] means the document's own file. */
class UrisInput(val uris: List<Uri>, val encrypted: Boolean, val pdfConfig: PdfConfiguration, val outputFile: File? = null)

/** Legacy pages to compose, each by its document image, else its original. */
class PagesInput(val pages: List<Page>, val pdfConfig: PdfConfiguration, val outputFile: File? = null)

/** Images to compose. */
class ImageRefsInput(val images: List<ImageRef>, val pdfConfig: PdfConfiguration, val outputFile: File? = null)
