/*
 * Checks where FinderCoreMath places its finder. The delegate stores each result it reports in
 * placed, and the test calls recalculate before and after a measured size is set, and again with a
 * width cap and edge alignments. Each assertion reads the insets from the latest call.
 */
package io.gallero.sdk.ui.camera

import androidx.core.graphics.Insets
import io.gallero.sdk.camera.FinderMathRecalculateDelegate
import io.gallero.sdk.geometry.AspectRatio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class FinderCoreMathTest {
    private var placed: Insets? = null

    /** A 1000 x 2000 view, 100 px of bars at the top and 200 at the bottom, the finder 20 px in. */
    private val math = FinderCoreMath().apply {
        onRecalculateDelegate = FinderMathRecalculateDelegate { placed = it }
        safeAreaInsets = Insets.of(0, 100, 0, 200)
        finderInsets = Insets.of(20, 20, 20, 20)
        requiredAspectRatiosInternal = listOf(AspectRatio(1.0, 1.0))
    }

    @Test
    fun finderTakesItsRatioInTheSafeAreaAndSitsByTheAlignments() {
        math.recalculate()
        assertNull("nothing before the view is measured", placed)

        math.measuredWidth = 1000
        math.measuredHeight = 2000
        math.recalculate()
        // 960 x 960 centred in the free 960 x 1660 below y = 120.
        assertEquals(Insets.of(20, 470, 20, 570), placed)

        math.targetMaxWidth = 500
        math.verticalAlignment = BiasFinderAlignment.Vertical(-1f)
        math.horizontalAlignment = BiasFinderAlignment.Horizontal(1f)
        math.recalculate()
        // Capped at 500: 1000 − 480 − 20 = 500 wide and 2000 − 120 − 1380 = 500 high, a square
        // pinned to the top (−1) and the right (1) of the free area.
        assertEquals(Insets.of(480, 120, 20, 1380), placed)
    }
}
