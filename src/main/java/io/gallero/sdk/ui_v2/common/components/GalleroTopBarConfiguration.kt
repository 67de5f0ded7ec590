package io.gallero.sdk.ui_v2.common.components

/** How a screen's Activity shows the top bar, and whether bars add the system bars' padding. */
data class GalleroTopBarConfiguration(
    val showTopBar: Boolean = true,
    val showTopBarBackButton: Boolean = true,
    val addStatusBarPadding: Boolean = true,
    val addNavigationBarPadding: Boolean = true,
)
