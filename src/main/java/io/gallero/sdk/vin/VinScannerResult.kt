package io.gallero.sdk.vin

import android.os.Parcelable
import io.gallero.sdk.textpattern.TextPatternScannerResult
import kotlinx.parcelize.Parcelize

/** The VIN read from a barcode, and how that ended. */
@Parcelize
data class VinBarcodeResult(
    val extractedVIN: String,
    val status: VinBarcodeExtractionStatus
) : Parcelable

/** The VIN read as text and from a barcode. */
@Parcelize
data class VinScannerResult(
    val textResult: TextPatternScannerResult,
    val barcodeResult: VinBarcodeResult
) : Parcelable
