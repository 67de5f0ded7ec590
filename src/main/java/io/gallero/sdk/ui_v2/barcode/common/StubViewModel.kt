/*
 * Builds a barcode view model from only a screen configuration, handing the base class its camera
 * settings, a fresh native configuration, the default dispatcher, a true flag and a stub sound
 * controller.
 */
package io.gallero.sdk.ui_v2.barcode.common

import io.gallero.sdk.barcode.BarcodeItem
import io.gallero.sdk.barcode.BarcodeScannerFrameHandler
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeInfoMapping
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeItemMapper
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeNativeConfiguration
import io.gallero.sdk.ui_v2.barcode.configuration.BarcodeScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController

import kotlinx.coroutines.Dispatchers

@PublishedApi
internal class StubViewModel(
    override val configuration: BarcodeScannerScreenConfiguration
) : BaseBarcodeViewModel(
    configuration.cameraConfiguration,
    BarcodeNativeConfiguration(),
    Dispatchers.Default,
    true,
    StubSoundController()
) {

    override val barcodeInfoMapping: BarcodeInfoMapping? = null
    override val barcodeItemMapper: BarcodeItemMapper? = null

    /**
     * Reading the frame handler always throws NotImplementedError, while assigning one is silently
     * ignored.
     */
    override var frameHandler: BarcodeScannerFrameHandler?
        get() = throw NotImplementedError()
        set(_) = Unit

    /**
     * Taps on AR items are ignored.
     */
    override fun onArBarcodeItemClick(barcodeItem: BarcodeItem) {
    }
}
