package io.gallero.sdk.ui_v2.mrz.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Compositions with no provider get a new default MrzNativeConfiguration.
 */
val LocalMrzNativeConfiguration = compositionLocalOf { MrzNativeConfiguration() }
