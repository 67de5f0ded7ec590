package io.gallero.sdk.camera.autosnapping

/**
 * Allows an auto snap only while the device is held still.
 */
interface IShakeAutoSnappingPredicate {
    fun setEnabled(enabled: Boolean)

    /**
     * True when enabled and the device has not shaken for a while.
     */
    fun checkState(param: Unit): Boolean
}
