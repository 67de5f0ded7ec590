package io.gallero.sdk.ui_v2.check.configuration

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * Default used by composables that read this with no provider above them.
 */
val LocalCheckNativeConfiguration: ProvidableCompositionLocal<CheckNativeConfiguration> = compositionLocalOf<CheckNativeConfiguration> {
    CheckNativeConfiguration()
}

/**
 * Settings the hosting Activity gives the screen: with continuous scanning, each success returns
 * to scanning instead of submitting the result.
 */
open class CheckNativeConfiguration(var enableContinuousScanning: Boolean = false)
