/*
 * Declares the contract that a finder configuration must meet: geometry, styling and alignment
 * values plus optional composable slots, with FinderConfiguration as one implementation.
 */
package io.gallero.sdk.ui_v2.common.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpRect
import io.gallero.sdk.geometry.AspectRatio

interface IFinderConfiguration {
    val aspectRatio: AspectRatio
    val previewInsets: PaddingValues
    val safeAreaInsets: PaddingValues
    val strokeColor: Color
    val strokeWidth: Dp
    val cornerRadius: Dp
    val overlayColor: Color
    /**
     * Null means no maximum size is given for that axis.
     */
    val preferredMaxWidth: Dp?
    val preferredMaxHeight: Dp?
    val verticalAlignment: Alignment.Vertical
    val horizontalAlignment: Alignment.Horizontal

    /**
     * The three content slots take no arguments, while topLayer and bottomLayer each receive a
     * DpRect.
     */
    val bottomContent: (@Composable () -> Unit)?
    val topContent: (@Composable () -> Unit)?
    val finderContent: (@Composable () -> Unit)?

    val topLayer: (@Composable (DpRect) -> Unit)?
    val bottomLayer: (@Composable (DpRect) -> Unit)?
}
