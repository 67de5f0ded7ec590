/*
 * Holds one composable lambda that shows CreditCardIntroductionDialog with a default intro
 * configuration whose title text is replaced, plus an empty callback.
 */
package io.gallero.sdk.ui_v2.creditcard.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import io.gallero.sdk.ui_v2.creditcard.configuration.CreditCardScannerIntroScreenConfiguration

@Suppress("ktlint:standard:class-naming")
internal object `ComposableSingletons$IntroductionDialogKt` {
    // Shows the introduction dialog with a long title text.
    internal val `lambda$-608196366`: @Composable () -> Unit = {
        val state = remember { mutableStateOf(true) }
        CreditCardIntroductionDialog(
            state,
            CreditCardScannerIntroScreenConfiguration().apply {
                title.text = "LOOOOOOTEXT"
            },
            {},
        )
    }
}
