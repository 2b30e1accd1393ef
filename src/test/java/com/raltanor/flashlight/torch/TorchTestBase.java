/*
 * Sets up a simulated phone with a flash feature, one camera and an accelerometer before each
 * test, and records every torch change the app makes into one shared log. Subclasses launch
 * screens through the helpers and read torchOn or the raw log. phone runs before any subclass
 * @Before, so the devices exist before a screen starts.
 */
package com.raltanor.flashlight.torch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;

/** A phone with a flash, a camera and an accelerometer; every torch change is kept in torch. */
public abstract class TorchTestBase {
    protected Application app;
    protected CameraManager cameras;
    /** '1' for each torch-on call, '0' for each torch-off call, in order. */
    protected final StringBuffer torch = new StringBuffer();

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        cameras = app.getSystemService(CameraManager.class);
        // Camera "0" gives the app a camera id on which to set the torch mode.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        // The callback sees the app's torch calls, so the log follows whatever the code under test
        // asks for.
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.append(enabled ? '1' : '0');
            }
        }, null);
        // An accelerometer, so the shake detector has a sensor to receive events from.
        shadowOf(app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    protected MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks a button of the torch screen and opens the activity that it starts. */
    protected <T extends Activity> T openFromMain(int buttonId, Class<T> screen) {
        launchMain().findViewById(buttonId).performClick();
        // Uses the intent the click actually sent, so any extras and the target come from the app.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    protected boolean torchOn() {
        // An empty log counts as off.
        return torch.length() > 0 && torch.charAt(torch.length() - 1) == '1';
    }

    protected static void idle() {
        // Runs tasks queued on the main looper, such as posted UI updates and broadcast
        // deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
