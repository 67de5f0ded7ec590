package io.gallero.sdk.ui_v2.vin.configuration

import android.os.Parcelable
import io.gallero.sdk.textpattern.TextPatternScannerResult
import io.gallero.sdk.vin.VinBarcodeResult
import kotlinx.parcelize.Parcelize

/** What the VIN screen returns: the VIN read as text and from a barcode. */
@Parcelize
data class VinScannerUiResult(
    val textResult: TextPatternScannerResult,
    val barcodeResult: VinBarcodeResult,
) : Parcelable
