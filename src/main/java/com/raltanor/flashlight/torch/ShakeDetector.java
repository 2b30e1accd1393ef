/*
 * Turns accelerometer events into numbered shake callbacks: each event's magnitude in g is checked
 * against the threshold, and then its time is checked against the last counted shake to drop
 * repeats and to decide whether the run restarts. Between calls the class keeps only the last
 * shake time and the run count.
 */
package com.raltanor.flashlight.torch;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that reports shakes. A jolt whose acceleration passes SHAKE_THRESHOLD_G
 * times gravity is a shake; jolts within SHAKE_SLOP_MS of the last shake belong to it. Shakes in
 * a row are counted, and the count starts again after SHAKE_RESET_MS without one.
 */
public class ShakeDetector implements SensorEventListener {

    private static final float SHAKE_THRESHOLD_G = 2.7f;
    private static final long SHAKE_SLOP_MS = 500;
    private static final long SHAKE_RESET_MS = 3000;

    private OnShakeListener mListener;
    /**
     * Half of Long.MIN_VALUE lets the first strong jolt pass both time checks without the
     * subtraction overflowing, so the count resets and the listener gets 1.
     */
    private long mShakeTime = Long.MIN_VALUE / 2;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // A phone at rest reads about 1 g, so only a jolt past 2.7 g goes on.
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) <= SHAKE_THRESHOLD_G) {
            return;
        }
        // Event timestamps are in nanoseconds.
        long now = event.timestamp / 1000000;
        // A dropped jolt leaves mShakeTime unchanged. After a shake at 1000 ms, a jolt at 1300
        // gives nothing and one at 1600 is counted, being 600 ms after the last counted shake.
        if (now - mShakeTime < SHAKE_SLOP_MS) {
            return;
        }
        // A gap of exactly 3000 ms still continues the run.
        if (now - mShakeTime > SHAKE_RESET_MS) {
            mShakeCount = 0;
        }
        mShakeTime = now;
        mListener.onShake(++mShakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
