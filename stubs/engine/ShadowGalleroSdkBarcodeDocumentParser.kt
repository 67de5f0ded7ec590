/*
 * Engine stand-in (see README): the barcode document parser's natives.
 */
package engine

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeDocumentFormat
import io.gallero.sdk.barcode.BarcodeDocumentParserResult
import io.gallero.sdk.barcode.GalleroSdkBarcodeDocumentParser
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(GalleroSdkBarcodeDocumentParser::class)
class ShadowGalleroSdkBarcodeDocumentParser {
    @RealObject
    private lateinit var real: GalleroSdkBarcodeDocumentParser

    private var acceptedFormats = emptyList<BarcodeDocumentFormat>()

    @Implementation
    fun initNative(acceptedFormats: List<BarcodeDocumentFormat>): Result<Unit> {
        this.acceptedFormats = acceptedFormats.toList()
        return initialized(real)
    }

    @Implementation
    fun disposeNative() {}

    @Implementation
    fun parseNative(rawString: String): Result<BarcodeDocumentParserResult> {
        val document = BarcodeDocuments.parse(rawString, acceptedFormats)
        return Result.Success(BarcodeDocumentParserResult(document != null, document))
    }
}
