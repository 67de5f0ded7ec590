package io.gallero.sdk.camera.autosnapping

/** A shake predicate without a sensor, for the screens' previews: the device counts as still. */
class StubShakeAutoSnappingPredicate : IShakeAutoSnappingPredicate {
    private var enabled = false

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun checkState(param: Unit): Boolean = enabled
}
