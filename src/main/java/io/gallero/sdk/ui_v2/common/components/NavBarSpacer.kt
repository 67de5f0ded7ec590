/*
 * Emits an empty full-width Spacer whose height equals the bottom padding that getSaveAreaPadding
 * returns.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

@Composable
fun NavBarSpacer() {
    val paddings: PaddingValues = getSaveAreaPadding()
    // When that bottom padding is 0.dp, the spacer takes no height.
    val height: Dp = paddings.calculateBottomPadding()
    Spacer(modifier = Modifier
        .height(height)
        .fillMaxWidth())
}
