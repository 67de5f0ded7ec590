package io.gallero.sdk.ui_v2.barcode.configuration

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Readers with no provider above them get a new default BarcodeNativeConfiguration().
 */
val LocalBarcodeNativeConfiguration: ProvidableCompositionLocal<BarcodeNativeConfiguration> = compositionLocalOf { BarcodeNativeConfiguration() }

/** Settings of the barcode screen that only native hosts give: with continuous scanning, single scanning goes on after each result. */
open class BarcodeNativeConfiguration(
    val enableContinuousScanning: Boolean = false,
)
