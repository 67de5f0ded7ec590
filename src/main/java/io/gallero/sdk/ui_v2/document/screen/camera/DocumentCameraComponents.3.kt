package io.gallero.sdk.ui_v2.document.screen.camera

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import io.gallero.sdk.ui_v2.common.BadgeStyle
import io.gallero.sdk.ui_v2.common.theme.LocalGalleroTheme
import io.gallero.sdk.ui_v2.document.utils.GalleroDocumentPreview

@Composable
fun Badge(
    modifier: Modifier = Modifier,
    config: BadgeStyle,
    value: Int,
) {
    // The minimum size is twice this radius, so a one-digit badge is a 24 dp circle and longer
    // values stretch into a pill with fully rounded ends.
    val radius = 12.dp
    val badgeShape = RoundedCornerShape(radius)
    // When hidden, nothing is composed, so the badge takes no layout space.
    if (config.visible) {
        // clearAndSetSemantics hides the count from accessibility services. The 4 dp side padding
        // keeps multi-digit text off the curved edges.
        Box(
            modifier = modifier
                .clearAndSetSemantics { }
                .defaultMinSize(minWidth = radius * 2, minHeight = radius * 2)
                .background(
                    config.background.fillColor.colorOrPalette(),
                    badgeShape
                )
                .border(
                    width = config.background.strokeWidth.dp,
                    color = config.background.strokeColor.colorOrPalette(),
                    shape = badgeShape
                )
                .clip(badgeShape)
                .padding(horizontal = 4.dp, vertical = 0.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                value.toString(),
                color = config.foregroundColor.colorOrPalette(),
                maxLines = 1,
                style = LocalGalleroTheme.current.typography.caption1
            )
        }
    }
}

@Composable
private fun verticalCameraBar() {
    GalleroDocumentPreview {
    }
}
