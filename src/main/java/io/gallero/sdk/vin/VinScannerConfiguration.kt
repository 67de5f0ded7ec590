package io.gallero.sdk.vin

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The VIN scanner's configuration, which the VIN screen's configuration holds and hands to
 * [VinScanner.setConfiguration].
 */
@Parcelize
class VinScannerConfiguration : Parcelable {
    fun clone(): VinScannerConfiguration = VinScannerConfiguration()
}
