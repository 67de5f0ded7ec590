@file:JvmName("CreditCardNativeConfigurationKt")

package io.gallero.sdk.ui_v2.creditcard.configuration

import androidx.compose.runtime.compositionLocalOf

/**
 * Read without a provider, this yields a freshly built default configuration.
 */
val LocalCreditCardNativeConfiguration =
    compositionLocalOf {
        CreditCardNativeConfiguration()
    }

/**
 * Settings the hosting Activity gives the screen: with continuous scanning, each success returns
 * to scanning instead of submitting the result.
 */
open class CreditCardNativeConfiguration(var enableContinuousScanning: Boolean = false)
