package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentAlpha
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.ButtonConfiguration
import io.gallero.sdk.ui_v2.common.utils.textValue

/**
 * UI element that defines the cancel button that is part of the {@link TopBarConfiguration}.
 *
 * @param goBack Function to navigate back.
 * @param cancelButtonEnabled Indicates whether the cancel button is enabled.
 * @param cancelButton Configuration for the cancel button.
 * @param navBackIcon Painter for the navigation back icon.
 */
internal class TopBarCancelButton(
    private val goBack: () -> Unit,
    private val cancelButtonEnabled: Boolean,
    private val cancelButton: ButtonConfiguration,
    private val navBackIcon: Painter,
) {

    @Composable
    operator fun invoke() {
        // The button keeps a 48dp touch target around a 24dp icon. When disabled, goBack is not
        // invoked.
        IconButton(
            onClick = goBack,
            modifier = Modifier.size(48.dp),
            enabled = cancelButtonEnabled
        ) {
            // An explicit tint is used unchanged, so the content alpha is applied by a modifier to
            // keep the disabled state dimmed.
            Icon(
                painter = navBackIcon,
                contentDescription = cancelButton.accessibilityDescription.textValue(),
                modifier = Modifier
                    .alpha(LocalContentAlpha.current)
                    .size(24.dp),
                tint = cancelButton.foreground.color.colorOrPalette()
            )
        }
    }
}
