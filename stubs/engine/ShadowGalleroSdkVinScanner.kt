/*
 * Engine stand-in (see README): the VIN scanner's natives. The text part reads the image with the
 * OCR stand-in (Tesseract, the characters of a VIN only) and takes a word of 17 characters whose
 * check digit is right; the barcode part is read by the barcode scanner (ZXing,
 * ShadowGalleroSdkBarcodeScanner) and its VIN's check digit checked.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.GalleroSdkBarcodeScanner
import io.gallero.sdk.image.ImageRef
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.textpattern.WordBox
import io.gallero.sdk.vin.GalleroSdkVinScanner
import io.gallero.sdk.vin.VinBarcodeExtractionStatus
import io.gallero.sdk.vin.VinBarcodeResult
import io.gallero.sdk.vin.VinScannerConfiguration
import io.gallero.sdk.vin.VinScannerResult
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkVinScanner::class)
class ShadowGalleroSdkVinScanner {
    @RealObject
    private lateinit var real: GalleroSdkVinScanner

    private var barcodeScanner: GalleroSdkBarcodeScanner? = null
    private var ocr: Tesseract? = null

    @Implementation
    fun initNative(configuration: VinScannerConfiguration): Result<Unit> {
        disposeNative()
        val reader = Tesseract.forScanners()
        if (reader is Result.Failure) return reader
        ocr = reader.getOrThrow()
        val formats = listOf(BarcodeFormat.CODE_39, BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE)
        val created = GalleroSdkBarcodeScanner.create(BarcodeScannerConfiguration(
            barcodeFormatConfigurations = listOf(BarcodeFormatCommonConfiguration(formats = formats)),
            extractedDocumentFormats = emptyList()
        ))
        if (created is Result.Failure) return created
        barcodeScanner = created.getOrThrow()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {
        ocr?.close()
        ocr = null
    }

    @Implementation
    fun runNative(image: ImageRef): Result<VinScannerResult> {
        val barcodes = barcodeScanner!!.run(image)
        if (barcodes is Result.Failure) return barcodes
        val texts = barcodes.getOrThrow().barcodes.map { it.text.trim().uppercase() }
        val vin = texts.firstOrNull { isVin(it) }
        val barcode = when {
            vin != null -> VinBarcodeResult(vin, VinBarcodeExtractionStatus.SUCCESS)
            texts.isEmpty() -> VinBarcodeResult("", VinBarcodeExtractionStatus.BARCODE_NOT_FOUND)
            else -> VinBarcodeResult(texts.first(), VinBarcodeExtractionStatus.INVALID_VIN)
        }
        val read = ocr!!.read(image, "0123456789ABCDEFGHJKLMNPRSTUVWXYZ")
        val word = read.words.firstOrNull { isVin(it.text) }
        val text = word?.let { TextPatternScannerResult(it.text, it.confidence, true, listOf(WordBox(it.text, it.box, it.confidence))) }
            ?: TextPatternScannerResult(read.text, read.confidence, false, read.words.map { WordBox(it.text, it.box, it.confidence) })
        return Result.Success(VinScannerResult(text, barcode))
    }

    private companion object {
        /** The values of the letters A to Z; I, O and Q are not used in a VIN. */
        const val LETTER_VALUES = "12345678-12345-7-923456789"
        val WEIGHTS = intArrayOf(8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2)

        /** 17 characters whose weighted sum modulo 11 is the check digit at position 9 (10 is X). */
        fun isVin(text: String): Boolean {
            if (text.length != 17) return false
            var sum = 0
            text.forEachIndexed { i, c ->
                val value = when (c) {
                    in '0'..'9' -> c - '0'
                    in 'A'..'Z' -> LETTER_VALUES[c - 'A'].takeIf { it != '-' }?.let { it - '0' } ?: return false
                    else -> return false
                }
                sum += value * WEIGHTS[i]
            }
            val check = sum % 11
            return text[8] == if (check == 10) 'X' else '0' + check
        }
    }
}
