package io.gallero.sdk.ui_v2.vin.screen

import io.gallero.common.Result
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import io.gallero.sdk.vin.VinScanner

import kotlin.coroutines.CoroutineContext

/** The VIN screen's view model: passes every argument to BaseVinViewModel unchanged. */
internal class VinViewModel(
    configuration: VinScannerScreenConfiguration,
    scannerWrapper: Result<VinScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
) : BaseVinViewModel(
    configuration,
    scannerWrapper,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper
)
