package io.gallero.sdk.ui_v2.vin.screen

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import io.gallero.sdk.vin.VinScanner

import kotlinx.coroutines.Dispatchers

/**
 * The preview's view model: the scanner argument is unused; the base model gets an error result
 * instead, flash reported available, the main dispatcher and a stub sound controller.
 */
internal class StubVinViewModel(configuration: VinScannerScreenConfiguration, vinScanner: VinScanner) :
    BaseVinViewModel(
        configuration = configuration,
        scannerWrapper = Result.UnknownError("Stub"),
        dispatcher = Dispatchers.Main,
        flashAvailable = true,
        beeper = StubSoundController()
    )
