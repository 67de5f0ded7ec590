/*
 * Gathers every setting of a finder overlay into one immutable data class implementing
 * IFinderConfiguration. Each property is a constructor parameter with a default, so a caller names
 * only the values it wants to change, and copy() derives variants from an existing instance.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import androidx.compose.ui.unit.dp
import io.gallero.sdk.geometry.AspectRatio

/**
 * Defaults give a square 1.0 by 1.0 aspect ratio, a 16dp preview inset on all sides, no safe-area
 * inset, and black at 30% alpha for the overlay. The 4dp stroke is transparent, and every content
 * and layer slot is null.
 */
data class FinderConfiguration(
    override val overlayColor: Color = Color.Black.copy(alpha = 0.3f),
    override val strokeColor: Color = Color.Transparent,
    override val strokeWidth: Dp = 4.dp,
    override val cornerRadius: Dp = 24.dp,
    override val preferredMaxWidth: Dp? = null,
    override val preferredMaxHeight: Dp? = null,
    override val verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    override val horizontalAlignment: Alignment.Horizontal = Alignment.CenterHorizontally,
    override val aspectRatio: AspectRatio = AspectRatio(1.0, 1.0),
    override val previewInsets: PaddingValues = PaddingValues(16.dp),
    override val safeAreaInsets: PaddingValues = PaddingValues(0.dp),
    override val bottomContent: (@Composable () -> Unit)? = null,
    override val topContent: (@Composable () -> Unit)? = null,
    override val finderContent: (@Composable () -> Unit)? = null,
    override val topLayer: (@Composable (DpRect) -> Unit)? = null,
    override val bottomLayer: (@Composable (DpRect) -> Unit)? = null
) : IFinderConfiguration
