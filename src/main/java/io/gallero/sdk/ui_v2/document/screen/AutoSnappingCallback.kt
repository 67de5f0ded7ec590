package io.gallero.sdk.ui_v2.document.screen

import io.gallero.sdk.camera.autosnapping.IAutoSnappingController

/**
 * A callback wrapper for auto-snapping functionality.
 *
 * This class wraps a lambda expression that is invoked when an auto-snapping event occurs.
 *
 * @property onAutoSnapping A lambda function that is called when auto-snapping is triggered; its result is returned to the controller.
 */
class AutoSnappingCallback internal constructor(
    private val onAutoSnapping: () -> Boolean,
) : IAutoSnappingController.Callback {
    /**
     * Invokes the wrapped lambda when auto-snapping occurs.
     *
     * @return The value returned by the wrapped lambda.
     */
    override fun onAutoSnapping(): Boolean {
        // Nothing is wrapped or caught. The lambda runs on the controller's calling thread, and
        // any exception it throws goes straight back into the controller.
        return onAutoSnapping.invoke()
    }
}
