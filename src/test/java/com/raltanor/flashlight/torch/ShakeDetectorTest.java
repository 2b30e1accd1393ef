/*
 * Feeds ShakeDetector events directly and records the counts that its listener receives, checking
 * the threshold, the 500 ms slop and the restart after a quiet gap.
 */
package com.raltanor.flashlight.torch;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private final List<Integer> counts = new ArrayList<>();
    private final ShakeDetector detector = new ShakeDetector();

    /**
     * Puts the whole acceleration on y as g times gravity, so the magnitude is exactly g.
     * Milliseconds become nanoseconds.
     */
    private void jolt(float g, long millis) {
        detector.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0f, g * SensorManager.GRAVITY_EARTH, 0f})
                .setTimestamp(millis * 1000000).build());
    }

    @Test
    public void countsShakesAboveThresholdOncePerJoltAndRestartsAfterQuiet() {
        detector.setOnShakeListener(counts::add);
        // 2.6 g is below the 2.7 threshold; 2.8 g is above it.
        jolt(2.6f, 1000);
        assertEquals(List.of(), counts);
        jolt(2.8f, 1000);
        assertEquals(List.of(1), counts);
        // Jolts within half a second are the same shake.
        jolt(3f, 1300);
        assertEquals(List.of(1), counts);
        // 1600 is 600 ms after the last counted shake at 1000, because the dropped jolt at 1300
        // did not move that time.
        jolt(3f, 1600);
        assertEquals(List.of(1, 2), counts);
        // After a quiet spell of more than three seconds the count starts again.
        jolt(3f, 5000);
        assertEquals(List.of(1, 2, 1), counts);
    }
}
