/*
 * Renders the introduction screen's subtitle as a full-width, centered Text. Its color, h2
 * typography and shadow come from the configuration's subtitle settings. invoke takes a
 * LazyItemScope so it can serve as a lazy list item, but it never uses that scope.
 */
package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign

import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.common.theme.withShadow
import io.gallero.sdk.ui_v2.common.utils.textValue
import io.gallero.sdk.ui_v2.document.configuration.IntroductionScreenConfiguration

internal class IntroductionSubtitleItem(
    private val config: IntroductionScreenConfiguration
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
    ) {
        // Filling the width makes TextAlign.Center center the text across the whole item rather
        // than within its own wrapped bounds.
        Text(
            text = config.subtitle.textValue(),
            modifier = Modifier.fillMaxWidth(),
            color = config.subtitle.color.colorOrPalette(),
            textAlign =  TextAlign.Center,
            style = LocalGalleroTheme.current.typography.h2.withShadow(config.subtitle)
        )
    }
}
