/*
 * Builds a BaseCreditCardViewModel that needs only the screen configuration and a scanner Result,
 * filling every other constructor argument with a fixed value.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController
import kotlinx.coroutines.Dispatchers

/**
 * Native configuration is a default CreditCardNativeConfiguration(), background work runs on
 * Dispatchers.Main, flash is always reported available, and StubSoundController is used in place
 * of SoundControllerImpl.
 */
internal class StubCreditCardViewModel(
    configuration: CreditCardScannerScreenConfiguration,
    cardScannerWrapper: Result<CreditCardScanner>
) : BaseCreditCardViewModel(
    configuration,
    nativeConfiguration = CreditCardNativeConfiguration(),
    cardScannerWrapper,
    dispatcher = Dispatchers.Main,
    flashAvailable = true,
    beeper = StubSoundController()
)
