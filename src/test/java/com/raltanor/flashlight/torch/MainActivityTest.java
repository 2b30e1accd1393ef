/*
 * Drives the torch screen through its buttons, its start-up preferences and accelerometer events,
 * and reads the results from the torch log kept by TorchTestBase. SOS, the ten-second light and
 * the shake path run on worker threads, so these tests join those threads or poll with timeouts
 * rather than assume when a flip lands. idle runs whatever was queued on the main looper before
 * the views or toasts are checked.
 */
package com.raltanor.flashlight.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TorchTestBase {

    /** The README's start command: Android's launch of the manifest's launcher intent. */
    @Test
    public void launcherIntentOpensTorchScreen() throws Exception {
        // Resolves the launcher activity from the manifest instead of naming MainActivity, so the
        // launcher entry itself is what gets checked.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(screen, launch).setup().get();

        assertTrue(main instanceof MainActivity);
        assertTrue(main.findViewById(R.id.toggle_torch_img_btn).isShown());
        assertTrue(main.findViewById(R.id.sos_btn).isShown());
        // One child in the ad container shows that a banner was added at launch.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.adView)).getChildCount());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.light).getVisibility());
        // A stored PREV_TIME shows that the launch started the ad handling.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("PREV_TIME"));
    }

    @Test
    public void toggleTurnsTorchAndLightOnThenOff() {
        MainActivity main = launchMain();
        main.toggleTorchBtn.performClick();
        idle();
        assertTrue(torchOn());
        assertEquals(View.VISIBLE, main.light.getVisibility());

        main.toggleTorchBtn.performClick();
        idle();
        assertFalse(torchOn());
        assertEquals(View.INVISIBLE, main.light.getVisibility());
    }

    @Test
    public void toggleWithoutFlashShowsToast() throws Exception {
        // Without the flash feature, the toggle only shows a toast. The empty log means no torch
        // call was made.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MainActivity main = launchMain();
        main.toggleTorchBtn.performClick();
        idle();
        assertEquals("No flash available on your device", ShadowToast.getTextOfLatestToast());
        assertEquals("", torch.toString());
        assertEquals(View.INVISIBLE, main.light.getVisibility());

        // The ten-second light's worker thread shows the same toast.
        launchMain().tenSecBtn.performClick();
        // Polls for up to about half a second (50 rounds of 10 ms) and idles each round, so a
        // toast posted from the worker thread gets shown.
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void sosBlinksAtSeekBarSpeedUntilPressedAgain() throws Exception {
        MainActivity main = launchMain();
        ((SeekBar) main.findViewById(R.id.seekBar)).setProgress(9);
        // The label reads one more than the progress value.
        assertEquals("10", main.progressBarProgressShower.getText().toString());

        main.sosBtn.performClick();
        Thread.sleep(450);
        // 100 ms a step at progress 9: about five flips, where progress 0 would give one.
        int flips = torch.length();
        assertTrue("flips: " + flips, flips >= 3 && flips <= 6);
        // The blink starts with the torch on, followed by an off and an on.
        assertTrue(torch.toString().startsWith("101"));

        main.sosBtn.performClick();
        // Joining with a timeout keeps a thread that never stops from hanging the test; the next
        // assertion then catches it.
        main.sosThread.join(1000);
        idle();
        assertFalse(main.sosThread.isAlive());
        assertFalse(torchOn());
        assertEquals(View.INVISIBLE, main.light.getVisibility());
    }

    @Test
    public void closingTheScreenEndsSos() throws Exception {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().sosBtn.performClick();
        // Pausing, stopping and destroying the screen must end the SOS thread; the join gives it
        // up to two seconds to finish.
        screen.pause().stop().destroy();
        screen.get().sosThread.join(2000);
        assertFalse(screen.get().sosThread.isAlive());
        assertFalse(torchOn());
    }

    @Test
    public void tenSecondLightGoesOffAfterTenSecondsAndHoldsTheOtherModesMeanwhile() throws Exception {
        MainActivity main = launchMain();
        long start = System.currentTimeMillis();
        main.tenSecBtn.performClick();
        // Waits for the worker to switch the torch on before pressing the other buttons, so those
        // presses land while the light is held.
        while (!torchOn()) {
            Thread.sleep(10);
        }
        main.toggleTorchBtn.performClick();
        main.sosBtn.performClick();
        assertTrue(torchOn());
        assertFalse(main.toggleTorchBtnStatus);
        assertFalse(main.sosBtnStatus);

        // The wait is capped at 12 s. The 9900 ms floor allows 100 ms of clock slack on the ten
        // seconds.
        while (torchOn() && System.currentTimeMillis() - start < 12000) {
            Thread.sleep(50);
        }
        assertFalse(torchOn());
        assertTrue(System.currentTimeMillis() - start >= 9900);
        // Gives the worker a moment after the torch-off call to clear its status flag.
        Thread.sleep(50);
        assertFalse(main.tenSecBtnStatus);
    }

    @Test
    public void guardsKeepModesApart() throws Exception {
        MainActivity main = launchMain();
        // SOS and the ten-second light are ignored while the toggle holds the flash on.
        main.toggleTorchBtn.performClick();
        main.sosBtn.performClick();
        main.tenSecBtn.performClick();
        assertFalse(main.sosBtnStatus);
        assertFalse(main.tenSecBtnStatus);
        // Only the toggle's own on call reached the torch; the ignored SOS and ten-second presses
        // added nothing.
        assertEquals("1", torch.toString());
        main.toggleTorchBtn.performClick();

        // The toggle and the ten-second light are ignored while SOS runs.
        main.sosBtn.performClick();
        main.toggleTorchBtn.performClick();
        main.tenSecBtn.performClick();
        assertTrue(main.sosBtnStatus);
        assertFalse(main.toggleTorchBtnStatus);
        assertFalse(main.tenSecBtnStatus);
        main.sosBtn.performClick();
        main.sosThread.join(2000);
        assertFalse(torchOn());
    }

    @Test
    public void startUpDefaultsTurnFlashOnAndStartTheService() {
        // Both keys are written before launch, so onCreate reads them: the flash comes on and the
        // service starts.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("defaultMode", true).putBoolean("defaultCallMode", true).commit();
        MainActivity main = launchMain();
        assertTrue(torchOn());
        assertTrue(main.flashLightStatus);
        assertEquals(service.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shakeTogglesFlashOnlyWithShakeMode() {
        MainActivity main = launchMain();
        // 30 m/s² on z is about 3.06 g, which is over the threshold. Shake mode is still off here,
        // so nothing changes.
        shake(30f, 1000);
        assertEquals("", torch.toString());

        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("defaultShakeMode", true).commit();
        // 5000 ms is more than 3 s after the last shake.
        shake(30f, 5000);
        assertTrue(torchOn());
        assertTrue(main.toggleTorchBtnStatus);
        // One g is below the threshold, so this event is ignored. The shake at 7000 ms is 2 s
        // after the counted one at 5000, past the 500 ms slop, so it toggles the torch off.
        shake(SensorManager.GRAVITY_EARTH, 6000);
        assertTrue(torchOn());
        shake(30f, 7000);
        assertFalse(torchOn());
        assertFalse(main.toggleTorchBtnStatus);
    }

    /**
     * Milliseconds become nanoseconds, matching ShakeDetector's division by 1000000.
     */
    private void shake(float z, long millis) {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0f, 0f, z}).setTimestamp(millis * 1000000).build());
    }
}
