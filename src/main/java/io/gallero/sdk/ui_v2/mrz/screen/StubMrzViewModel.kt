package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.common.Result
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * Stub view model backed by an error scanner result and a stub sound controller.
 */
class StubMrzViewModel(
    configuration: MrzScannerScreenConfiguration,
    mrzScanner: MrzScanner
) : BaseMrzViewModel(
    configuration = configuration,
    nativeConfiguration = MrzNativeConfiguration(),
    mrzScannerWrapper = Result.UnknownError("Stub"),
    dispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController(),
)
