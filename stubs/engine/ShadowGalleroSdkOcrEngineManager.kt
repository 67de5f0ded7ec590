/*
 * Engine stand-in (see README): the OCR engine's natives, handed on to Tesseract through tess4j
 * (Debian's libtesseract5).
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.ocr.GalleroSdkOcrEngineManager
import io.gallero.sdk.ocr.Page
import net.sourceforge.tess4j.ITessAPI
import net.sourceforge.tess4j.TessAPI1
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import java.nio.ByteBuffer

@Implements(GalleroSdkOcrEngineManager::class)
class ShadowGalleroSdkOcrEngineManager {
    @RealObject
    private lateinit var real: GalleroSdkOcrEngineManager

    private var handle: ITessAPI.TessBaseAPI? = null

    @Implementation
    fun initNative(languageDataPath: String, languages: String): Result<Unit> {
        disposeNative()
        val api = TessAPI1.TessBaseAPICreate()
        if (TessAPI1.TessBaseAPIInit3(api, languageDataPath, languages.ifEmpty { "eng" }) != 0) {
            TessAPI1.TessBaseAPIDelete(api)
            return Result.ComponentUnavailableError("No OCR data for \"$languages\" in $languageDataPath")
        }
        handle = api
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {
        handle?.let { TessAPI1.TessBaseAPIDelete(it) }
        handle = null
    }

    @Implementation
    fun recognizeNative(image: ImageRef): Result<Page> {
        val bitmap = image.bitmap()
        val gray = bitmap.luminance()
        val bytes = ByteBuffer.allocateDirect(gray.size).apply { gray.forEach { put(it.toByte()) }; flip() }
        TessAPI1.TessBaseAPISetImage(handle, bytes, bitmap.width, bitmap.height, 1, bitmap.width)
        val text = TessAPI1.TessBaseAPIGetUTF8Text(handle)
        return try {
            Result.Success(Page(text.getString(0).trim(), TessAPI1.TessBaseAPIMeanTextConf(handle).toDouble()))
        } finally {
            TessAPI1.TessDeleteText(text)
        }
    }
}
