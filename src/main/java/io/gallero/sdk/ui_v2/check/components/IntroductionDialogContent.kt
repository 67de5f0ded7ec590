/*
 * Builds sample content that shows CheckIntroductionDialog with a default intro configuration, a
 * fixed title text and a dismiss handler that does nothing.
 */
package io.gallero.sdk.ui_v2.check.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import io.gallero.sdk.ui_v2.check.configuration.CheckScannerIntroScreenConfiguration

internal val introductionDialogContent: @Composable () -> Unit
    @Composable get() = {
        val isVisible = remember {
            // The state starts visible and is passed to the dialog itself. remember keeps its
            // value across recompositions.
            mutableStateOf(true)
        }
        val configuration = CheckScannerIntroScreenConfiguration()
        configuration.title.text = "LOOOOOOTEXT"
        val onFinished = remember {
            { }
        }
        CheckIntroductionDialog(
            showIntroDialog = isVisible,
            config = configuration,
            onIntroDialogDismiss = onFinished
        )
    }
