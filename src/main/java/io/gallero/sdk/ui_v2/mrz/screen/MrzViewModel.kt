/*
 * MrzViewModel adds no members of its own. It passes the screen configuration, native
 * configuration, scanner result, coroutine context, flash availability and sound controller
 * straight to the BaseMrzViewModel constructor.
 */
package io.gallero.sdk.ui_v2.mrz.screen

import io.gallero.common.Result
import io.gallero.sdk.mrz.MrzScanner
import io.gallero.sdk.ui_v2.mrz.configuration.MrzNativeConfiguration
import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController
import kotlin.coroutines.CoroutineContext

class MrzViewModel(
    configuration: MrzScannerScreenConfiguration,
    nativeConfiguration: MrzNativeConfiguration,
    mrzScannerWrapper: Result<MrzScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController
) : BaseMrzViewModel(configuration, nativeConfiguration, mrzScannerWrapper, dispatcher = dispatcher, flashAvailable = flashAvailable, beeper = beeper) {

}
