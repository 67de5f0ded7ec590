/*
 * Lists the states a single-barcode scan can be in: scanning, loading or failing to map a found
 * item, presenting its result, success, denied permission, or an error.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.common.Result
import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.ui_v2.barcode.common.model.BarcodeFormattedData

internal sealed class SingleScanningStep {
    data object Scanning : SingleScanningStep()
    class LoadingData(val item: BarcodeItem) : SingleScanningStep()
    class MappingFailure(val item: BarcodeItem): SingleScanningStep()
    /**
     * Pairs the scanned item with its formatted data for display.
     */
    class PresentingResult(val item: BarcodeItem, val data: BarcodeFormattedData) : SingleScanningStep()
    class Success(val item: BarcodeItem) : SingleScanningStep()
    data object PermissionDenied : SingleScanningStep()
    data class Error(val error: Result.Failure) : SingleScanningStep()
}
