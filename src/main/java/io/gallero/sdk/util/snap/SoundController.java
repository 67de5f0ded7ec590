package io.gallero.sdk.util.snap;

/**
 * The feedback of a successful scan: a bleep, as enabled, of the sound resource it is set to, and
 * a vibration, as enabled.
 */
public interface SoundController {
    /** Makes the bleep ready to play. */
    void setUp();

    /** Frees what {@link #setUp()} took. */
    void release();

    int getBleepResId();

    void setBleepResId(int bleepResId);

    boolean getBleepEnabled();

    default boolean isBleepEnabled() {
        return getBleepEnabled();
    }

    void setBleepEnabled(boolean bleepEnabled);

    boolean getVibrationEnabled();

    default boolean isVibrationEnabled() {
        return getVibrationEnabled();
    }

    void setVibrationEnabled(boolean vibrationEnabled);

    /** Bleeps and vibrates, each if enabled. */
    void playBleepSound();
}
