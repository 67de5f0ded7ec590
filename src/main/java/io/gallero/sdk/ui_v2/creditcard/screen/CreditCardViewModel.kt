/*
 * Binds BaseCreditCardViewModel to collaborators supplied by the caller. The scanner Result,
 * background coroutine context, flash flag and sound controller are forwarded unchanged, and only
 * dispatcher is renamed, to dispatchersBackground.
 */
package io.gallero.sdk.ui_v2.creditcard.screen

import io.gallero.common.Result
import io.gallero.sdk.creditcard.CreditCardScanner
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardNativeConfiguration
import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext

/**
 * CreditCardModule constructs this class, reading flashAvailable from the camera-flash system
 * feature and passing a SoundControllerImpl as beeper.
 */
internal class CreditCardViewModel(
    configuration: CreditCardScannerScreenConfiguration,
    nativeConfiguration: CreditCardNativeConfiguration,
    cardScannerWrapper: Result<CreditCardScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
): BaseCreditCardViewModel(
    configuration,
    nativeConfiguration,
    cardScannerWrapper,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper
)
