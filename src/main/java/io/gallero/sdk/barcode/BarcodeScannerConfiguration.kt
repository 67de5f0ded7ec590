package io.gallero.sdk.barcode

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Configuration of the barcode scanner.
 *
 * @property barcodeFormatConfigurations the formats to decode and how.
 * @property extractedDocumentFormats document formats parsed from the decoded texts.
 * @property onlyAcceptDocuments report only barcodes that hold one of [extractedDocumentFormats].
 * @property returnBarcodeImage hand each barcode's image on with it.
 * @property engineMode the decoder that runs.
 * @property accumulationConfig how results of several frames are put together.
 * @property optimizedForOverlays favour results that an overlay can follow from frame to frame.
 */
@Parcelize
data class BarcodeScannerConfiguration(
    var barcodeFormatConfigurations: List<BarcodeFormatConfigurationBase> = listOf(BarcodeFormatCommonConfiguration()),
    var extractedDocumentFormats: List<BarcodeDocumentFormat> = BarcodeDocumentFormats.all,
    var onlyAcceptDocuments: Boolean = false,
    var returnBarcodeImage: Boolean = false,
    var engineMode: BarcodeScannerEngineMode = BarcodeScannerEngineMode.NEXT_GEN,
    var accumulationConfig: BarcodeAccumulationConfiguration = BarcodeAccumulationConfiguration.default(),
    var optimizedForOverlays: Boolean = false
) : Parcelable {
    fun clone(): BarcodeScannerConfiguration = copy(
        barcodeFormatConfigurations = barcodeFormatConfigurations.map { it.clone() },
        extractedDocumentFormats = extractedDocumentFormats.toList()
    )
}
