/*
 * Hands each of its constructor arguments unchanged to the base text-pattern view model, so the
 * caller decides the scanner result, the coroutine context, whether flash is available and which
 * sound controller beeps.
 */
package io.gallero.sdk.ui_v2.textpattern.screen

import io.gallero.common.Result
import io.gallero.sdk.textpattern.TextPatternScanner
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController

import kotlin.coroutines.CoroutineContext

/**
 * The scanner arrives wrapped in a Result, so a failed result such as UnknownError can also be
 * passed in.
 */
internal class TextPatternViewModel(
    configuration: TextPatternScannerScreenConfiguration,
    textPatternScannerWrapper: Result<TextPatternScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
) : BaseTextPatternViewModel(
    configuration,
    textPatternScannerWrapper,
    dispatcher = dispatcher,
    flashAvailable = flashAvailable,
    beeper = beeper
)
