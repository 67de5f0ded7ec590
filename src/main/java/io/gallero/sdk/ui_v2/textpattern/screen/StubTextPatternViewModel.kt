/*
 * Builds the base text-pattern view model with fixed placeholder dependencies: an UnknownError
 * result in place of a scanner, the main dispatcher, flash reported as available and a stub sound
 * controller, while passing the configuration through.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.common.Result
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController

import kotlinx.coroutines.Dispatchers

internal class StubTextPatternViewModel(configuration: TextPatternScannerScreenConfiguration, textPatternScanner: TextPatternScanner) :
    BaseTextPatternViewModel(
        configuration = configuration,
        textPatternScannerWrapper = Result.UnknownError("Stub"),
        dispatcher = Dispatchers.Main,
        flashAvailable = true,
        beeper = StubSoundController()
    )
