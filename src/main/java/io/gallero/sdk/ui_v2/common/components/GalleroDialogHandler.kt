package io.gallero.sdk.ui_v2.common.components

import io.gallero.sdk.ui_v2.common.GalleroAlertDialog

/**
 * An alert dialog a view model shows: its configuration ([payload]), whether a click beside it
 * is ignored ([shouldLock]; else it counts as cancel) and what each of its buttons does.
 */
data class GalleroDialogHandler(
    val payload: GalleroAlertDialog,
    val shouldLock: Boolean = false,
    val okButtonClick: () -> Unit = {},
    val cancelButtonClick: () -> Unit = {},
    val actionButtonClick: () -> Unit = {},
)
