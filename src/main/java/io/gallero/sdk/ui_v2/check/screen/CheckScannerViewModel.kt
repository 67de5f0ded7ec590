/*
 * Concrete check scanner view model that takes every collaborator from its caller and passes it
 * unchanged to BaseCheckScannerViewModel, with the given dispatcher used as the background
 * dispatcher.
 */
package io.gallero.sdk.ui_v2.check.screen

import io.gallero.common.Result
import io.gallero.sdk.camera.autosnapping.ShakeAutoSnappingPredicate
import io.gallero.sdk.check.CheckScanner
import io.gallero.sdk.ui_v2.check.configuration.CheckNativeConfiguration
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerScreenConfiguration
import io.gallero.sdk.util.snap.SoundController

import kotlin.coroutines.CoroutineContext

/**
 * It adds no members of its own, so all scanning behaviour comes from the base class, while the
 * caller decides threading, flash availability, sound and shake handling.
 */
public class CheckScannerViewModel(
    configuration: CheckScannerScreenConfiguration,
    nativeConfiguration: CheckNativeConfiguration,
    checkScannerWrapper: Result<CheckScanner>,
    dispatcher: CoroutineContext,
    flashAvailable: Boolean,
    beeper: SoundController,
    shakePredicate: ShakeAutoSnappingPredicate,
) : BaseCheckScannerViewModel(configuration, nativeConfiguration, checkScannerWrapper, backgroundDispatcher = dispatcher,
    flashAvailable = flashAvailable, beeper = beeper, shakePredicate = shakePredicate)
