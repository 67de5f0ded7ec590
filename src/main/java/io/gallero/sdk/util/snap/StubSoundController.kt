package io.gallero.sdk.util.snap

/** A sound controller that neither bleeps nor vibrates, for the screens' previews. */
open class StubSoundController : SoundController {
    override fun setUp() {}
    override fun release() {}
    override fun getBleepResId() = 0
    override fun setBleepResId(bleepResId: Int) {}
    override fun getBleepEnabled() = false
    override fun setBleepEnabled(bleepEnabled: Boolean) {}
    override fun getVibrationEnabled() = false
    override fun setVibrationEnabled(vibrationEnabled: Boolean) {}
    override fun playBleepSound() {}
}
