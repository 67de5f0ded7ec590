/*
 * Draws the top-bar help icon as a callable composable object, tinted from the camera screen
 * configuration.
 */
package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import io.gallero.sdk.ui_v2.document.R
import io.gallero.sdk.ui_v2.document.configuration.CameraScreenConfiguration

internal class IntroButtonIcon(private val config: CameraScreenConfiguration) {
    /**
     * The invoke operator lets an instance be called like a composable function, for example
     * icon().
     */
    @Composable
    operator fun invoke() {
        Icon(
            painter = painterResource(id = R.drawable.ic_help_outline_24),
            contentDescription = "",
            tint = config.topBarIntroButton.color.colorOrPalette()
        )
    }

}
