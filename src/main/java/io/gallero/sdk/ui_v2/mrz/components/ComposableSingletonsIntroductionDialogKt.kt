/*
 * Holds one shared composable lambda that shows the MRZ introduction dialog with a default intro
 * configuration and an empty callback, so the same instance can be reused rather than rebuilt.
 */
package io.gallero.sdk.ui_v2.mrz.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import io.gallero.sdk.ui_v2.mrz.configuration.MrzScannerIntroScreenConfiguration

object `ComposableSingletons$IntroductionDialogKt` {
    @Suppress("UNCHECKED_CAST")
    internal val `lambda$810669930`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(
            810669930, false
        ) @Composable {
            // The flag starts as true and is remembered, so recomposition does not reset it.
            val state = remember { mutableStateOf(true) }
            MrzIntroductionDialog(state, MrzScannerIntroScreenConfiguration(), { })
        } as Function2<Composer, Int, Unit>
}
