package io.gallero.sdk.ui_v2.document.components.camera

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * A [PolygonOverlayExtension] allows for customised drawing on the viewport of the polygon.
 * For example, after an auto-snap has been performed, the polygon can be coloured in green to indicate the automatic snap.
 */
interface PolygonOverlayExtension {
    /**
     * Polygon has been changed
     * @param points new list of points from 0 to 1
     */
    fun updatePolygon(points: FloatArray) {}

    /**
     * When you want to animate drawings on the top part of the preview
     */
    fun DrawScope.DrawTop(path: Path, width: Int, height: Int) {}

    /**
     * Lets callers without a DrawScope receiver run DrawTop on a given scope. Implementations
     * override DrawTop, not this wrapper.
     */
    fun DrawTopInScope(scope: DrawScope, path: Path, width: Int, height: Int) {
        scope.DrawTop(path, width, height)
    }

    /**
     * When you want to animate drawings on the bottom apart of the preview
     */
    fun DrawScope.DrawBottom(path: Path, width: Int, height: Int) {}

    /**
     * When you want to animate drawings on the bottom apart of the preview
     */
    fun DrawBottomInScope(scope: DrawScope, path: Path, width: Int, height: Int) {
        // Forwards to the receiver-style DrawBottom, so overriding DrawBottom alone changes what
        // this draws.
        scope.DrawBottom(path, width, height)
    }

    /**
     * If you want to have components that are animated in composable
     */
    @Composable
    fun Init() {}
}
