/*
 * Plays the scan feedback from mutable settings that each call of playBleepSound reads afresh. The
 * player is created lazily and always holds the current bleep resource: setBleepResId rebuilds it
 * only when one exists, otherwise the next setUp or bleep loads the new resource. release frees
 * the player, and a later bleep creates it again.
 */
package io.gallero.sdk.util.snap

import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import io.gallero.sdk.base.R

/**
 * Bleeps with a [MediaPlayer] of the bleep resource (the classic bleep unless set otherwise) and
 * vibrates through the [Vibrator]. The player is made by [setUp], or by the first bleep.
 */
open class SoundControllerImpl(private val context: Context) : SoundController {
    private var player: MediaPlayer? = null
    private var bleepResId = R.raw.bleep
    private var bleepEnabled = true
    private var vibrationEnabled = false

    override fun setUp() {
        // MediaPlayer.create returns null on failure; player then stays null and playBleepSound
        // skips the sound without error.
        if (player == null) player = MediaPlayer.create(context, bleepResId)
    }

    override fun release() {
        player?.release()
        player = null
    }

    override fun getBleepResId() = bleepResId

    override fun setBleepResId(bleepResId: Int) {
        // An unchanged id returns early, sparing a needless release and reload of the player.
        if (bleepResId == this.bleepResId) return
        this.bleepResId = bleepResId
        if (player != null) {
            release()
            setUp()
        }
    }

    override fun getBleepEnabled() = bleepEnabled

    override fun setBleepEnabled(bleepEnabled: Boolean) {
        this.bleepEnabled = bleepEnabled
    }

    override fun getVibrationEnabled() = vibrationEnabled

    override fun setVibrationEnabled(vibrationEnabled: Boolean) {
        this.vibrationEnabled = vibrationEnabled
    }

    override fun playBleepSound() {
        if (bleepEnabled) {
            setUp()
            player?.run {
                // Rewinding first makes each bleep start from the beginning, whether the previous
                // one has finished or is still playing.
                seekTo(0)
                start()
            }
        }
        if (vibrationEnabled) vibrate()
    }

    @Suppress("DEPRECATION")
    private fun vibrate() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        // VibrationEffect exists only from API 26; older devices fall back to the deprecated
        // duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(VIBRATION_MS)
        }
    }

    private companion object {
        /**
         * Length of each vibration in milliseconds.
         */
        const val VIBRATION_MS = 100L
    }
}
