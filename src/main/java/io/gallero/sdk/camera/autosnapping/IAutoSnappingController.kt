package io.gallero.sdk.camera.autosnapping

/**
 * An auto-snapping controller, as its listeners see it.
 */
interface IAutoSnappingController {
    /**
     * Told when a snap is done.
     */
    interface AutoSnappingStateListener {
        fun onAutoSnappingFinished()
    }
}
