package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.geometry.AspectRatio
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Where the finder sits in a view of the measured size: within the safe area less the finder's
 * own insets, as large as its first required aspect ratio allows there and no larger than the
 * target size (-1: none), placed by the alignments. [recalculate] hands the result, the finder's
 * distance from each edge of the view, to [onRecalculateDelegate].
 */
class FinderCoreMath {
    var measuredWidth = 0
    var measuredHeight = 0
    var safeAreaInsets: Insets = Insets.NONE
    var finderInsets: Insets = Insets.NONE
    var targetMaxWidth = -1
    var targetMaxHeight = -1
    var requiredAspectRatiosInternal: List<AspectRatio> = emptyList()
    var verticalAlignment: FinderAlignment.Vertical = BiasFinderAlignment.Vertical()
    var horizontalAlignment: FinderAlignment.Horizontal = BiasFinderAlignment.Horizontal()
    var onRecalculateDelegate: FinderMathRecalculateDelegate? = null

    /** Works the finder out again; nothing is handed on before the view is measured. */
    fun recalculate() {
        if (measuredWidth <= 0 || measuredHeight <= 0) return
        val left = safeAreaInsets.left + finderInsets.left
        val top = safeAreaInsets.top + finderInsets.top
        val spaceWidth = maxOf(0, measuredWidth - left - safeAreaInsets.right - finderInsets.right)
        val spaceHeight = maxOf(0, measuredHeight - top - safeAreaInsets.bottom - finderInsets.bottom)
        var width = if (targetMaxWidth >= 0) min(spaceWidth, targetMaxWidth) else spaceWidth
        var height = if (targetMaxHeight >= 0) min(spaceHeight, targetMaxHeight) else spaceHeight
        requiredAspectRatiosInternal.firstOrNull()?.takeIf { it.width > 0 && it.height > 0 }?.let {
            val ratio = it.width / it.height
            if (width > height * ratio) width = (height * ratio).roundToInt() else height = (width / ratio).roundToInt()
        }
        val x = left + horizontalAlignment.align(width, spaceWidth)
        val y = top + verticalAlignment.align(height, spaceHeight)
        onRecalculateDelegate?.onRecalculate(Insets.of(x, y, measuredWidth - x - width, measuredHeight - y - height))
    }
}
