/*
 * Draws a modal layer from two nested boxes. The outer box fills the screen with the overlay
 * colour and catches taps outside the dialog. The inner box holds the content.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.Constants

/**
 * A dialog over the screen: while [showDialog], an overlay of [modalOverlayColor] covers the
 * screen (a click on it calls [onOutsideClick]) and [content] shows on [dialogColor] at
 * [dialogAlignment].
 */
@Composable
fun GalleroModalDialog(
    modifier: Modifier = Modifier,
    dialogAlignment: Alignment = Alignment.BottomCenter,
    showDialog: Boolean,
    dialogColor: Color,
    modalOverlayColor: Color,
    onOutsideClick: () -> Unit,
    content: @Composable BoxScope.() -> Unit,
) {
    // Nothing is composed while the dialog is hidden, so no overlay blocks the screen.
    if (!showDialog) return
    // indication = null gives the overlay no ripple, and remember keeps one interaction source
    // across recompositions.
    Box(
        Modifier
            .fillMaxSize()
            .background(modalOverlayColor)
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = onOutsideClick),
        contentAlignment = dialogAlignment,
    ) {
        // modifier applies to the dialog here, not to the overlay. The width is capped at 500 dp,
        // and clip comes before background so the colour follows the rounded corners. The empty
        // clickable takes taps on the dialog, so they never reach the overlay's onOutsideClick.
        Box(
            modifier
                .widthIn(max = 500.dp)
                .clip(RoundedCornerShape(Constants.Ui.defaultCornerRadius))
                .background(dialogColor)
                .clickable(remember { MutableInteractionSource() }, indication = null) {},
            content = content,
        )
    }
}
