/*
 * Holds a composable lambda that shows the document data extractor introduction dialog, open from
 * the start, with a configuration whose title text is replaced and a click handler that does
 * nothing.
 */
package io.gallero.sdk.ui_v2.documentdata.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import io.gallero.sdk.ui_v2.documentdata.configuration.DocumentDataExtractorIntroScreenConfiguration

internal object ComposableSingletonsIntroductionDialogKt {
    val lambda: @Composable () -> Unit = {
        val state = remember { mutableStateOf(true) }
        val configuration = DocumentDataExtractorIntroScreenConfiguration().apply {
            title.text =
                "LOOOOOOTEXT"
        }

        val onClick = remember { {} }
        DocumentDataExtractorIntroductionDialog(
            state,
            configuration,
            onClick
        )
    }
}
