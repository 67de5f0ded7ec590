/*
 * Sensor-backed shake predicate: the accelerometer listener updates the time of the last shake,
 * and checkState compares that time with the clock.
 */
package io.gallero.sdk.camera.autosnapping

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Watches the accelerometer while enabled: a jolt away from gravity counts as a shake, and the
 * device has to be still for [STILL_MILLIS] after the last one (or after being enabled).
 */
class ShakeAutoSnappingPredicate(context: Context) : IShakeAutoSnappingPredicate, SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private var enabled = false

    private var lastShake = 0L

    override fun setEnabled(enabled: Boolean) {
        // Repeated calls change nothing, so the listener is never registered twice.
        if (enabled == this.enabled) return
        this.enabled = enabled
        if (enabled) {
            // Starting the clock here makes a fresh enable wait STILL_MILLIS before allowing a
            // snap.
            lastShake = SystemClock.elapsedRealtime()
            // Without an accelerometer nothing listens, so checkState turns true 500 ms after
            // enabling.
            sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        } else {
            sensorManager.unregisterListener(this)
        }
    }

    override fun checkState(param: Unit): Boolean =
        enabled && SystemClock.elapsedRealtime() - lastShake >= STILL_MILLIS

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        // Magnitude against gravity: at rest about 9.81 gives 0; a magnitude of 11.5 differs by
        // about 1.69, above 1.5, so it counts.
        if (abs(sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD) {
            lastShake = SystemClock.elapsedRealtime()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private companion object {
        const val STILL_MILLIS = 500L
        const val SHAKE_THRESHOLD = 1.5f
    }
}
