package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Composable spacer that adds padding to respect the system status bar.
 * This ensures that a screen's content is not obscured by the status bar.
 */
@Composable
fun StatusBarSpacer() {
    // Height is only the top part of the padding from getSaveAreaPadding. Width fills the parent.
    Spacer(
        modifier = Modifier
            .height(
                height = getSaveAreaPadding(
                    true,
                    false,
                    false
                ).calculateTopPadding()
            )
            .fillMaxWidth()
    )
}
