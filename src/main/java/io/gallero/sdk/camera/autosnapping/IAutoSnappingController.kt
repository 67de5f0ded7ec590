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

        /** The snap that was due is off (the document was lost). */
        fun onAutoSnappingCanceled() {}

        /** A snap is due in [ms] milliseconds. */
        fun onAutoSnappingIn(ms: Long) {}
    }

    /**
     * Asked when an auto snap is due; returning true takes the snap over, and the controller then
     * takes no picture itself.
     */
    fun interface Callback {
        fun onAutoSnapping(): Boolean
    }
}
