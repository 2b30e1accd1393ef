/*
 * Checks the call-and-SMS flash service through broadcasts: an SMS gives one short blink, ringing
 * starts a blinking thread that stops when the call leaves the ringing state, and destroying the
 * service silences it. The setup starts the service exactly as the settings button does, which
 * also stores the call-flash key that onTaskRemoved consults. Torch calls arrive from the
 * service's own thread, so tests join that thread or sleep before reading the log.
 */
package com.raltanor.flashlight.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest extends TorchTestBase {
    private ServiceController<service> controller;
    private service flash;

    /** Starts the service as the settings screen's call-flash button does. */
    @Before
    public void startFromSettings() {
        // The click stores the call-flash key and starts the service. Its intent is reused to
        // create and start the same service here.
        openFromMain(R.id.settings_btn, SettingsActivity.class).defaultCallMode.performClick();
        controller = Robolectric.buildService(service.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        flash = controller.get();
        // Clears the torch changes made during setup, so only the service's own calls are checked.
        torch.setLength(0);
    }

    private void send(String action, String state) {
        // The broadcast is only delivered once the main looper is idled.
        app.sendBroadcast(new Intent(action).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    private void call(String state) {
        send("android.intent.action.PHONE_STATE", state);
    }

    @Test
    public void smsBlinksOnceAndRingingBlinksUntilIdle() throws Exception {
        send("android.provider.Telephony.SMS_RECEIVED", null);
        // Three on/off pairs for one SMS.
        assertEquals("101010", torch.toString());

        torch.setLength(0);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        Thread.sleep(2500);
        // 2.5 s of ringing must give at least six blinks.
        assertTrue(torch.toString(), torch.toString().startsWith("101010101010"));
        call(TelephonyManager.EXTRA_STATE_IDLE);
        flash.flashThread.join(1000);
        assertFalse(flash.flashThread.isAlive());
        assertFalse(torchOn());

        controller.destroy();
        torch.setLength(0);
        send("android.provider.Telephony.SMS_RECEIVED", null);
        // After destroy, an SMS makes no torch change.
        assertEquals("", torch.toString());
    }

    @Test
    public void callStateChangesOnlyActOnLeavingRinging() throws Exception {
        call(TelephonyManager.EXTRA_STATE_RINGING);
        // A repeated RINGING keeps the same thread; OFFHOOK coming from ringing ends it.
        Thread ringing = flash.flashThread;
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertSame(ringing, flash.flashThread);
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        ringing.join(1000);
        assertFalse(ringing.isAlive());

        call(TelephonyManager.EXTRA_STATE_IDLE);
        torch.setLength(0);
        // OFFHOOK that follows IDLE does not leave ringing, so no thread starts and the torch is
        // untouched.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertSame(ringing, flash.flashThread);
        assertEquals("", torch.toString());
        call(TelephonyManager.EXTRA_STATE_IDLE);
    }

    /** Call flash switched off while the phone rings, then on again before the next call. */
    @Test
    public void stoppingTheServiceEndsTheRingAndTheNextServiceFlashesAgain() throws Exception {
        // Destroys the setup instance, so only the service built in the loop reacts to calls.
        controller.destroy();
        for (Class<? extends Service> type
                : List.of(service.class, velrivel.led.flashlight.torch.service.class)) {
            ServiceController<? extends Service> ringing = Robolectric.buildService(type).create();
            call(TelephonyManager.EXTRA_STATE_RINGING);
            ringing.destroy();
            // The first 2.3 s let any blink in progress finish. After the log is cleared, another
            // 2.3 s must pass with no torch change.
            Thread.sleep(2300);
            torch.setLength(0);
            Thread.sleep(2300);
            assertEquals(type.getName(), "", torch.toString());

            ServiceController<? extends Service> next = Robolectric.buildService(type).create();
            call(TelephonyManager.EXTRA_STATE_RINGING);
            // A fresh instance must begin blinking within 200 ms of ringing.
            Thread.sleep(200);
            assertTrue(type.getName(), torch.length() > 0);
            call(TelephonyManager.EXTRA_STATE_IDLE);
            next.destroy();
        }
    }

    @Test
    public void taskRemovalSchedulesRestartOnlyWithCallFlashOn() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        flash.onTaskRemoved(null);
        // The alarm's PendingIntent must restart this service; the key was set to true by the
        // setup click.
        Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(service.class.getName(), restart.getComponent().getClassName());

        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putBoolean("defaultCallMode", false).commit();
        flash.onTaskRemoved(null);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
