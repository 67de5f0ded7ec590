/*
 * Supplies the document screens' native configuration through a composition local, and draws their
 * top bar from a GalleroLocalTopBar. TopBar copies the config's title, colour, cancel button, icon
 * and actions onto a full-width GalleroDynamicTopBar.
 */
package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.Modifier
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.components.GalleroDynamicTopBar

/**
 * When no provider sits above the reader, each default read builds a fresh, empty
 * DocumentNativeConfiguration.
 */
internal val LocalDocumentNativeConfiguration =
    compositionLocalOf { DocumentNativeConfiguration() }

@Suppress("FunctionName")
@Composable
internal fun TopBar(
    config: GalleroLocalTopBar,
    backButtonEnabled: Boolean = true,
    titleHorizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    goBack: () -> Unit,
) {
    // A null cancelButton() becomes ButtonConfiguration(visible = false), which hides the button;
    // backButtonEnabled is passed as cancelButtonEnabled.
    GalleroDynamicTopBar(
        modifier = Modifier.fillMaxWidth(),
        title = config.title(),
        titleHorizontalArrangement = titleHorizontalArrangement,
        backgroundColor = config.color,
        cancelButtonEnabled = backButtonEnabled,
        cancelButton = config.cancelButton() ?: ButtonConfiguration(visible = false),
        navBackIcon = config.cancelButtonIcon(),
        actions = config.actions,
        goBack = { goBack() },
    )

}

/**
 * Settings of the document screens that only native callers give; none yet.
 */
class DocumentNativeConfiguration
