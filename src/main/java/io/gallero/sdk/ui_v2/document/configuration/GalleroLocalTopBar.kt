/*
 * Holds the top bar settings for a document screen as one immutable data class. The title and
 * cancel button are held as plain lambdas, so the caller gets their values by calling them. The
 * icon is a composable lambda, so its drawable is only loaded when it runs during composition. The
 * extra actions are an optional slot drawn inside a row.
 */
package io.gallero.sdk.ui_v2.document.configuration

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.R
import io.gallero.sdk.ui_v2.common.GalleroColor
import io.gallero.sdk.ui_v2.common.StyledText

/**
 * By default the title lambda returns an empty StyledText, the cancel button lambda returns null,
 * and actions is null.
 */
data class GalleroLocalTopBar(
    /**
     * Title displayed in the top bar.
     */
    val title: () -> StyledText = { StyledText(false, "") },

    /**
     * Configuration for the cancel button.
     */
    val cancelButton: () -> ButtonConfiguration? = { null },

    /**
     * Icon for the close/cancel button in the top bar.
     */
    val cancelButtonIcon: @Composable () -> Painter = {
        painterResource(R.drawable.close_24px)
    },

    /**
     * Color of the top bar.
     */
    val color: GalleroColor = GalleroColor("?sbColorPrimary"),

    /**
     * Optional composable slot for additional actions in the top bar.
     */
    val actions: (@Composable RowScope.() -> Unit)? = null
)
