package io.gallero.sdk.ui_v2.mrz.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Compositions with no provider get a new default MrzNativeConfiguration.
 */
val LocalMrzNativeConfiguration = compositionLocalOf { MrzNativeConfiguration() }

/** What a native host sets on the MRZ screen: whether it scans again after a result instead of closing. */
open class MrzNativeConfiguration(val enableContinuousScanning: Boolean = false)
