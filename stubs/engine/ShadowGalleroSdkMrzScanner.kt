/*
 * Engine stand-in (see README): the MRZ scanner's natives. The zone is read by the OCR stand-in
 * (Tesseract, letters, digits and '<' only) and its lines parsed by the MRZ parser stand-in.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.mrz.GalleroSdkMrzParser
import io.gallero.sdk.mrz.MrzParserConfiguration
import io.gallero.sdk.mrz.MrzScannerConfiguration
import io.gallero.sdk.mrz.MrzScannerResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(className = "io.gallero.sdk.mrz.GalleroSdkMrzScanner")
class ShadowGalleroSdkMrzScanner {
    @RealObject
    private lateinit var real: Any

    private var ocr: Tesseract? = null
    private var configuration = MrzScannerConfiguration()

    @Implementation
    fun initNative(configuration: MrzScannerConfiguration): Result<Unit> {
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

    @Implementation
    fun clearResultNative() {}

    /**
     * The lines of the zone parsed together: the zone's length is that of a line read at an MRZ's
     * length (30, 36 or 44), and lines that end in fillers are filled up to it, as OCR miscounts
     * runs of '<'. None found is no success.
     */
    @Implementation
    fun runNative(image: ImageRef): Result<MrzScannerResult> {
        val read = ocr!!.read(image, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789<").text.lines().map { it.replace(" ", "") }
        val length = listOf(30, 36, 44).firstOrNull { l -> read.any { it.length == l } }
            ?: return Result.Success(MrzScannerResult(false, "", null))
        val lines = read.filter { it.length == length || it.length in length / 2 until length && it.endsWith('<') }.map { it.padEnd(length, '<') }
        val parser = GalleroSdkMrzParser.create(MrzParserConfiguration(incompleteResultHandling = configuration.incompleteResultHandling))
        if (parser is Result.Failure) return parser
        return parser.getOrThrow().parse(lines.joinToString("\n"))
    }
}
