/*
 * Engine stand-in (see README): the text pattern scanner's natives. The text, with its words and
 * symbols, is read by the OCR stand-in (Tesseract) and checked with the configuration's validator.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textpattern.DefaultContentValidator
import io.gallero.sdk.textpattern.GalleroSdkTextPatternScanner
import io.gallero.sdk.textpattern.SymbolBox
import io.gallero.sdk.textpattern.TextPatternScannerConfiguration
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.textpattern.WordBox
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkTextPatternScanner::class)
class ShadowGalleroSdkTextPatternScanner {
    @RealObject
    private lateinit var real: GalleroSdkTextPatternScanner

    private var configuration = TextPatternScannerConfiguration()
    private var ocr: Tesseract? = null

    @Implementation
    fun initNative(configuration: TextPatternScannerConfiguration): Result<Unit> {
        disposeNative()
        val reader = Tesseract.forScanners()
        if (reader is Result.Failure) return reader
        ocr = reader.getOrThrow()
        this.configuration = configuration.clone()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {
        ocr?.close()
        ocr = null
    }

    /** The text read; it validates when the validator accepts it (the default one: not empty, and only its allowed characters when it names any). */
    @Implementation
    fun runNative(image: ImageRef): Result<TextPatternScannerResult> {
        val read = ocr!!.read(image)
        val valid = when (val validator = configuration.validator) {
            is DefaultContentValidator -> read.text.isNotEmpty() && (validator.allowedCharacters.isEmpty() || read.text.all { it in validator.allowedCharacters })
            else -> false
        }
        return Result.Success(TextPatternScannerResult(read.text, read.confidence, valid,
            read.words.map { WordBox(it.text, it.box, it.confidence) }, read.symbols.map { SymbolBox(it.text, it.box, it.confidence) }))
    }
}
