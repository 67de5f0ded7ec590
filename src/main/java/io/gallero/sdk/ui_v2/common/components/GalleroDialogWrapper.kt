/*
 * Turns a GalleroDialogHandler into a GalleroModalDialog that holds a GalleroAlert, wiring the
 * handler's three callbacks to the alert's buttons.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Shows the alert dialog of [dialog], or nothing while it is null. */
@Composable
fun GalleroDialogWrapper(modifier: Modifier = Modifier, dialog: GalleroDialogHandler?) {
    dialog ?: return
    val config = dialog.payload
    // showDialog is fixed at true because a null dialog has already returned. With shouldLock set,
    // a tap on the overlay does nothing; otherwise it runs the cancel callback.
    GalleroModalDialog(
        modifier = modifier,
        showDialog = true,
        dialogColor = config.background.colorOrPalette(),
        modalOverlayColor = config.modalOverlayColor.colorOrPalette(),
        onOutsideClick = { if (!dialog.shouldLock) dialog.cancelButtonClick() },
    ) {
        GalleroAlert(
            config = config,
            okClick = dialog.okButtonClick,
            actionClick = dialog.actionButtonClick,
            cancelClick = dialog.cancelButtonClick,
        )
    }
}
