/*
 * Holds one composable lambda, created once under a fixed key, that remembers a state flag
 * starting at true and builds an intro screen configuration with a replaced title text. It then
 * passes both to VinIntroductionDialog with an empty trailing lambda.
 */
package io.gallero.sdk.ui_v2.vin.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import io.gallero.sdk.ui_v2.vin.configuration.VinScannerIntroScreenConfiguration

@Suppress("ClassName", "ObjectPropertyName")
object `ComposableSingletons$IntroductionDialogKt` {
    // Sample content: a visible introduction dialog with a long title text
    internal val `lambda$-1512420464` = androidx.compose.runtime.internal.composableLambdaInstance(
        key = -1512420464,
        tracked = false,
        block = @Composable {
            val state = remember { mutableStateOf(true) }
            val configuration = VinScannerIntroScreenConfiguration().apply {
                title.text = "LOOOOOOTEXT"
            }
            VinIntroductionDialog(state, configuration) {}
        }
    )
}
