/*
 * View model variant that needs only a configuration and a scanner result, and fills the remaining
 * base class parameters with fixed values.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result
import io.gallero.sdk.camera.autosnapping.StubShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.util.snap.StubSoundController

import kotlinx.coroutines.Dispatchers

/**
 * Runs background work on Dispatchers.Main, reports flash as available, and uses the stub sound
 * controller and stub shake predicate.
 */
public class StubCheckScannerViewModel(
    configuration: CheckScannerScreenConfiguration,
    checkScannerWrapper: Result<CheckScanner>,
) : BaseCheckScannerViewModel(configuration, CheckNativeConfiguration(), checkScannerWrapper,
    backgroundDispatcher = Dispatchers.Main, flashAvailable = true, beeper = StubSoundController(),
    shakePredicate = StubShakeAutoSnappingPredicate())
