/*
 * Cancels each spring animation held by every listed element. Elements with an empty animators
 * list are skipped.
 */
package io.gallero.sdk.ui_v2.barcode.components.ar_tracking

import androidx.dynamicanimation.animation.SpringAnimation

internal fun stopAnimations(listToStopAnimation: MutableList<BarcodeElement<*>>) {
    for (element in listToStopAnimation) {
        for (animator in element.animators) {
            (animator as SpringAnimation).cancel()
        }
    }
}
