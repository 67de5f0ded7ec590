/*
 * Engine stand-in (see README): the barcode scanner's natives, decoding with ZXing.
 */
package engine

import android.graphics.Bitmap
import android.graphics.PointF
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ResultMetadataType
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeFormat
import io.gallero.sdk.barcode.BarcodeFormatCommonConfiguration
import io.gallero.sdk.barcode.BarcodeFormatDataMatrixConfiguration
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerConfiguration
import io.gallero.sdk.barcode.BarcodeScannerResult
import io.gallero.sdk.barcode.GalleroSdkBarcodeScanner
import io.gallero.sdk.image.ImageRef
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import com.google.zxing.BarcodeFormat as ZxingFormat

@Implements(GalleroSdkBarcodeScanner::class)
class ShadowGalleroSdkBarcodeScanner {
    @RealObject
    private lateinit var real: GalleroSdkBarcodeScanner

    private var configuration = BarcodeScannerConfiguration()

    @Implementation
    fun initNative(configuration: BarcodeScannerConfiguration): Result<Unit> {
        this.configuration = configuration.clone()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun runNative(image: ImageRef): Result<BarcodeScannerResult> {
        val bitmap = image.bitmap()
        // Each accepted format with the regular expression its configuration asks for.
        val filters = mutableMapOf<BarcodeFormat, Regex?>()
        configuration.barcodeFormatConfigurations.forEach { c ->
            when (c) {
                is BarcodeFormatCommonConfiguration -> c.formats.forEach { filters[it] = c.regexFilter.takeIf { r -> r.isNotEmpty() }?.toRegex() }
                is BarcodeFormatDataMatrixConfiguration -> filters[BarcodeFormat.DATA_MATRIX] = c.regexFilter.takeIf { it.isNotEmpty() }?.toRegex()
            }
        }
        val zxingFormats = filters.keys.mapNotNull { FORMATS.entries.firstOrNull { e -> e.value == it }?.key }
        if (zxingFormats.isEmpty()) return Result.Success(BarcodeScannerResult(emptyList()))
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val binary = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val hints = mapOf(DecodeHintType.POSSIBLE_FORMATS to zxingFormats, DecodeHintType.TRY_HARDER to true)
        val found = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(binary, hints).toList()
        } catch (e: NotFoundException) {
            emptyList()
        }
        val items = found.mapNotNull { r ->
            val format = FORMATS[r.barcodeFormat] ?: return@mapNotNull null
            if (filters[format]?.containsMatchIn(r.text) == false) return@mapNotNull null
            val symbology = r.resultMetadata?.get(ResultMetadataType.SYMBOLOGY_IDENTIFIER) as String?
            val gs1 = symbology in listOf("]C1", "]d2", "]Q3", "]e0")
            val document = BarcodeDocuments.parse(if (gs1) symbology + r.text else r.text, configuration.extractedDocumentFormats)
            if (configuration.onlyAcceptDocuments && document == null) return@mapNotNull null
            val xs = r.resultPoints.map { it.x }
            val ys = r.resultPoints.map { it.y }
            val left = xs.min(); val right = xs.max(); val top = ys.min(); val bottom = ys.max()
            val quad = listOf(PointF(left, top), PointF(right, top), PointF(right, bottom), PointF(left, bottom))
            @Suppress("UNCHECKED_CAST")
            val segments = r.resultMetadata?.get(ResultMetadataType.BYTE_SEGMENTS) as List<ByteArray>?
            BarcodeItem(
                text = r.text,
                format = format,
                rawBytes = segments?.reduce { a, b -> a + b } ?: r.text.toByteArray(),
                quad = quad,
                quadNormalized = quad.map { PointF(it.x / bitmap.width, it.y / bitmap.height) },
                extractedDocument = document,
                sourceImage = if (configuration.returnBarcodeImage) crop(bitmap, left, top, right, bottom) else null,
                // Nothing is tracked: a barcode of the same format and text keeps its index from frame to frame.
                globalIndex = "$format ${r.text}".hashCode()
            )
        }
        return Result.Success(BarcodeScannerResult(items))
    }

    private fun crop(bitmap: Bitmap, left: Float, top: Float, right: Float, bottom: Float): ImageRef {
        val x = left.toInt().coerceIn(0, bitmap.width - 1)
        val y = top.toInt().coerceIn(0, bitmap.height - 1)
        val crop = Bitmap.createBitmap(bitmap, x, y, (right.toInt() - x).coerceIn(1, bitmap.width - x), (bottom.toInt() - y).coerceIn(1, bitmap.height - y))
        return ImageRef.fromBitmap(crop)
    }

    private companion object {
        val FORMATS = mapOf(
            ZxingFormat.AZTEC to BarcodeFormat.AZTEC,
            ZxingFormat.CODE_39 to BarcodeFormat.CODE_39,
            ZxingFormat.CODE_128 to BarcodeFormat.CODE_128,
            ZxingFormat.DATA_MATRIX to BarcodeFormat.DATA_MATRIX,
            ZxingFormat.RSS_14 to BarcodeFormat.DATABAR,
            ZxingFormat.RSS_EXPANDED to BarcodeFormat.DATABAR_EXPANDED,
            ZxingFormat.EAN_8 to BarcodeFormat.EAN_8,
            ZxingFormat.EAN_13 to BarcodeFormat.EAN_13,
            ZxingFormat.ITF to BarcodeFormat.ITF,
            ZxingFormat.PDF_417 to BarcodeFormat.PDF_417,
            ZxingFormat.QR_CODE to BarcodeFormat.QR_CODE,
            ZxingFormat.UPC_A to BarcodeFormat.UPC_A,
            ZxingFormat.UPC_E to BarcodeFormat.UPC_E
        )
    }
}
