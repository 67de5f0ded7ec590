/*
 * Checks SoundControllerImpl with Robolectric's shadow media player and shadow vibrator. Once it
 * is set to a raw resource, a bleep plays that resource and does not vibrate. After release, with
 * bleep turned off and vibration turned on, a bleep creates no new player but vibrates.
 */
package io.gallero.sdk.util.snap

import android.os.Vibrator
import io.gallero.sdk.ui_v2.common.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SoundControllerImplTest {
    @Test
    fun bleepsTheResourceItIsSetToAndVibratesEachAsEnabled() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every media source reports a 150 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        // Records the shadow of each MediaPlayer the controller creates, so the test can count
        // players and inspect them.
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val context = RuntimeEnvironment.getApplication()
        val vibrator = shadowOf(context.getSystemService(Vibrator::class.java))
        val sound = SoundControllerImpl(context)

        sound.setBleepResId(R.raw.bleep_modern)
        sound.playBleepSound()
        assertEquals(R.raw.bleep_modern, players.single().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        assertFalse(vibrator.isVibrating)

        sound.release()
        sound.bleepEnabled = false
        sound.vibrationEnabled = true
        sound.playBleepSound()
        // Still one player: with bleep disabled, no new player is created.
        assertEquals(1, players.size)
        assertTrue(vibrator.isVibrating)
    }
}
