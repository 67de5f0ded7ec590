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
