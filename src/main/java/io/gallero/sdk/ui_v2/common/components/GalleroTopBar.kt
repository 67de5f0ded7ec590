package io.gallero.sdk.ui_v2.common.components

import androidx.compose.runtime.Composable
import io.gallero.sdk.ui_v2.common.TopBarConfiguration

/** A screen's top bar as its configuration describes it; its cancel button calls [onCancel]. */
@Composable
fun GalleroTopBar(configuration: TopBarConfiguration, onCancel: () -> Unit) =
    GalleroCommonTopBar(config = configuration, goBack = onCancel)
