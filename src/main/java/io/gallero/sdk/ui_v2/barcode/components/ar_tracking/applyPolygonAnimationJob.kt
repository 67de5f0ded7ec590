/*
 * Builds spring animations for each polygon point of a barcode element the first time it is
 * needed, then runs animateToPolygon on the main dispatcher.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.dynamicanimation.animation.SpringAnimation

import io.gallero.sdk.util.view.PolygonViewHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyPolygonAnimationJob(
    barcodeElement: BarcodeElement<*>,
    polygonHelper: PolygonViewHelper,
) {
    // Animators are created once and reused on later calls. A null animationPoints stores an empty
    // list, so creation is tried again on the next call.
    if (barcodeElement.animators.isEmpty()) {
        val animators = barcodeElement.animationPoints?.asSequence()
            ?.mapIndexed { index, f ->
                SpringAnimation(barcodeElement, PolyPointWrapper(index), f).also {
                    it.spring.stiffness = 300f
                    it.spring.dampingRatio = 0.9f
                }
            }
            ?.toList() ?: emptyList()

        barcodeElement.animators = animators
    }

    // The polygon animation is started on the main thread.
    withContext(Dispatchers.Main) {
        animateToPolygon(barcodeElement, polygonHelper)
    }
}
