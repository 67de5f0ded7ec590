/*
 * Provides a Compose preview lambda that shows the text pattern introduction dialog with a default
 * intro configuration whose title text is replaced and whose dismiss callback does nothing.
 */
package io.gallero.sdk.ui_v2.textpattern.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import io.gallero.sdk.ui_v2.textpattern.configuration.TextPatternScannerIntroScreenConfiguration

internal object ComposableSingletonsIntroductionDialogKt {
    // Preview content: an always-visible introduction dialog with a long title
    val introductionDialogPreview: @Composable () -> Unit = {
        val showDialog = remember {
            // Starting as true makes the dialog visible as soon as the preview composes.
            mutableStateOf(true)
        }
        var introScreenConfig = TextPatternScannerIntroScreenConfiguration()
        introScreenConfig.title.setText("LOOOOOOTEXT")
        TextPatternIntroductionDialog(showIntroDialog = showDialog, config = introScreenConfig, onIntroDialogDismiss = { })
    }
}
