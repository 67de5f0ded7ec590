/*
 * Stand-in for the platform's PDF renderer, whose natives Robolectric lacks: PDFBox reads and
 * renders the pages.
 */
package engine

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.util.WeakHashMap

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    private lateinit var document: PDDocument

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).use { it.readBytes() })
        documents[realRenderer] = document
    }

    @Implementation
    fun getPageCount(): Int = document.numberOfPages

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        // Unlike the platform, which throws when a page is already open or the index is outside
        // the document, this stub opens any index with several pages open at once.
        return PdfRenderer.Page::class.java.getDeclaredConstructor(PdfRenderer::class.java, Int::class.javaPrimitiveType).apply { isAccessible = true }
            .newInstance(realRenderer, index) as PdfRenderer.Page
    }

    @Implementation
    fun close() {
        document.close()
    }

    companion object {
        private val documents = WeakHashMap<PdfRenderer, PDDocument>()
    }

    @Implements(PdfRenderer.Page::class)
    class ShadowPage {
        private lateinit var document: PDDocument
        private var index = 0

        @Implementation
        protected fun __constructor__(renderer: PdfRenderer, index: Int) {
            document = documents.getValue(renderer)
            this.index = index
        }

        @Implementation
        fun getIndex(): Int = index

        @Implementation
        fun getWidth(): Int = document.getPage(index).mediaBox.width.toInt()

        @Implementation
        fun getHeight(): Int = document.getPage(index).mediaBox.height.toInt()

        /** Renders the whole page scaled to [destination]; clip and transform are not used by the SDK. */
        @Implementation
        fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
            // renderMode is ignored here, while the platform throws for any value other than its
            // two render modes.
            val image = PDFRenderer(document).renderImage(index, destination.width.toFloat() / getWidth())
            val width = minOf(image.width, destination.width)
            val height = minOf(image.height, destination.height)
            val pixels = image.getRGB(0, 0, width, height, null, 0, width)
            destination.setPixels(pixels, 0, width, 0, 0, width, height)
        }

        @Implementation
        fun close() {
        }
    }
}
