/*
 * Engine stand-in (see README): the OCR engine's natives, handed on to Tesseract through tess4j
 * (Debian's libtesseract5). The scanners that read text (MRZ, text pattern, VIN) read it with the
 * same [Tesseract].
 */
package engine

import android.graphics.Rect
import io.gallero.common.Result
import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ocr.GalleroSdkOcrEngineManager
import io.gallero.sdk.ocr.Page
import java.io.File
import java.nio.ByteBuffer
import java.nio.IntBuffer
import net.sourceforge.tess4j.ITessAPI
import net.sourceforge.tess4j.TessAPI1
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkOcrEngineManager::class)
class ShadowGalleroSdkOcrEngineManager {
    @RealObject
    private lateinit var real: GalleroSdkOcrEngineManager

    private var tesseract: Tesseract? = null

    @Implementation
    fun initNative(languageDataPath: String, languages: String): Result<Unit> {
        disposeNative()
        tesseract = Tesseract.open(languageDataPath, languages.ifEmpty { "eng" })
            ?: return Result.ComponentUnavailableError("No OCR data for \"$languages\" in $languageDataPath")
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {
        tesseract?.close()
        tesseract = null
    }

    @Implementation
    fun recognizeNative(image: ImageRef): Result<Page> = tesseract!!.read(image).let { Result.Success(Page(it.text, it.confidence)) }
}

/** A Tesseract engine with its language data loaded. */
internal class Tesseract private constructor(private val handle: ITessAPI.TessBaseAPI) {

    /** Text read from an image: all of it, its mean confidence (0 to 100), and its words and symbols. */
    class ReadText(val text: String, val confidence: Double, val words: List<TextBox>, val symbols: List<TextBox>)

    /** A word or symbol read, with its box in the image and its confidence. */
    class TextBox(val text: String, val box: Rect, val confidence: Double)

    /** Reads [image], allowing only [characters] when given. */
    fun read(image: ImageRef, characters: String = ""): ReadText {
        val bitmap = image.bitmap()
        val gray = bitmap.luminance()
        val bytes = ByteBuffer.allocateDirect(gray.size).apply { gray.forEach { put(it.toByte()) }; flip() }
        TessAPI1.TessBaseAPISetVariable(handle, "tessedit_char_whitelist", characters)
        TessAPI1.TessBaseAPISetImage(handle, bytes, bitmap.width, bitmap.height, 1, bitmap.width)
        val text = TessAPI1.TessBaseAPIGetUTF8Text(handle)
        val iterator = TessAPI1.TessBaseAPIGetIterator(handle)
        try {
            return ReadText(text.getString(0).trim(), TessAPI1.TessBaseAPIMeanTextConf(handle).toDouble(),
                boxes(iterator, ITessAPI.TessPageIteratorLevel.RIL_WORD), boxes(iterator, ITessAPI.TessPageIteratorLevel.RIL_SYMBOL))
        } finally {
            iterator?.let { TessAPI1.TessResultIteratorDelete(it) }
            TessAPI1.TessDeleteText(text)
        }
    }

    private fun boxes(iterator: ITessAPI.TessResultIterator?, level: Int): List<TextBox> {
        if (iterator == null) return emptyList()
        val page = TessAPI1.TessResultIteratorGetPageIterator(iterator)
        TessAPI1.TessPageIteratorBegin(page)
        val edges = List(4) { IntBuffer.allocate(1) }
        val found = mutableListOf<TextBox>()
        do {
            val text = TessAPI1.TessResultIteratorGetUTF8Text(iterator, level) ?: continue
            TessAPI1.TessPageIteratorBoundingBox(page, level, edges[0], edges[1], edges[2], edges[3])
            found += TextBox(text.getString(0).trim(), Rect(edges[0][0], edges[1][0], edges[2][0], edges[3][0]),
                TessAPI1.TessResultIteratorConfidence(iterator, level).toDouble())
            TessAPI1.TessDeleteText(text)
        } while (TessAPI1.TessResultIteratorNext(iterator, level) != 0)
        return found
    }

    fun close() = TessAPI1.TessBaseAPIDelete(handle)

    companion object {
        /** Tesseract with [languages] ("eng", "eng+deu") from [languageDataPath] (empty: Tesseract's own data), or null without them. */
        fun open(languageDataPath: String, languages: String): Tesseract? {
            val api = TessAPI1.TessBaseAPICreate()
            if (TessAPI1.TessBaseAPIInit3(api, languageDataPath, languages) != 0) {
                TessAPI1.TessBaseAPIDelete(api)
                return null
            }
            return Tesseract(api)
        }

        /** English for the scanners that read text: from the SDK's OCR blobs when they hold it, else Tesseract's own. */
        fun forScanners(): Result<Tesseract> {
            val blobs = File(GalleroSDK.sdkComponent.blobManager().blobsDirectory, "ocr").takeIf { File(it, "eng.traineddata").exists() }
            return open(blobs?.path ?: "", "eng")?.let { Result.Success(it) }
                ?: Result.ComponentUnavailableError("No OCR data for \"eng\" in ${blobs ?: "Tesseract's data"}")
        }
    }
}
