/*
 * Flashes the camera light when a call rings or an SMS arrives. onCreate registers one receiver
 * for SMS and phone-state broadcasts. An SMS triggers a single short burst on the receiver's
 * thread. Phone-state extras are mapped to TelephonyManager call-state ints and compared with the
 * static lastState, so only changes act. Moving into ringing starts a thread that loops
 * toggleFlash until flash_status is cleared; leaving ringing clears it and interrupts that thread.
 * onStartCommand loads the settings preferences, which onTaskRemoved reads to decide whether to
 * schedule a restart.
 */
package com.raltanor.flashlight.torch;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;

public class service extends Service {
    private static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
    private static final String ACTION_INCOMING_CALL = "android.intent.action.NEW_INCOMING_CALL";
    /**
     * Any action other than this one is treated as a phone-state broadcast and must carry
     * EXTRA_STATE.
     */
    private static final String ACTION_SMS = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Static, so the last seen call state is shared by every instance in the process. It starts as
     * idle, and onDestroy sets it back to idle.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Replaced by a new thread on each transition into ringing, and interrupted on leaving
     * ringing.
     */
    Thread flashThread;
    /**
     * volatile so the flash thread's loop sees the false written by the receiver or by onDestroy.
     */
    private volatile boolean flash_status = false;
    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver myReceiver;
    /**
     * Set in onStartCommand and read in onTaskRemoved.
     */
    SharedPreferences preference;

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myReceiver);
        // A ring in progress ends with the service: its thread stops after the current pause, and
        // the next instance starts from idle.
        flash_status = false;
        lastState = TelephonyManager.CALL_STATE_IDLE;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_NOT_STICKY: the system does not recreate this service after killing it, and a
        // restart comes only from a new start such as the alarm set in onTaskRemoved.
        preference = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SMS);
        filter.addAction(ACTION_PHONE_STATE);
        filter.addAction(ACTION_INCOMING_CALL);

        myReceiver = new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ACTION_SMS)) {
                    toggleFlashOnSms();
                } else {
                    String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
                    // Any EXTRA_STATE other than offhook or ringing stays CALL_STATE_IDLE.
                    int state = TelephonyManager.CALL_STATE_IDLE;
                    if (!stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            state = TelephonyManager.CALL_STATE_OFFHOOK;
                        } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            state = TelephonyManager.CALL_STATE_RINGING;
                        }
                    }
                    // Both phone-state actions end here, so repeated reports of one state are
                    // dropped by the lastState check.
                    onCallStateChanged(state);
                }
            }

            public void onCallStateChanged(int state) {
                // Example: two RINGING reports in a row; the second returns here, so only one
                // flash thread runs.
                if (lastState == state) {
                    //No change
                    return;
                }
                // Traces: IDLE to RINGING starts blinking; RINGING to OFFHOOK (answered) or
                // RINGING to IDLE stops it; IDLE to OFFHOOK only records the new state.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // Blink the flash in a background thread while the phone rings
                        flash_status = true;
                        flashThread = new Thread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            @TargetApi(Build.VERSION_CODES.M)
                            @Override
                            public void run() {
                                try {
                                    // Each toggleFlash call blinks (three times on M and later)
                                    // and then sleeps 2 s. flash_status is cleared before
                                    // interrupt(), which cuts that sleep short, so the loop ends
                                    // without waiting out the pause.
                                    while (flash_status) {
                                        toggleFlash();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                        flashThread.start();

                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                            flash_status = false;
                            flashThread.interrupt();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                            flash_status = false;
                            flashThread.interrupt();
                        }
                        break;

                }
                // Updated after the switch so each case compares against the previous state.
                lastState = state;
            }
        };
        registerReceiver(myReceiver, filter);
    }

    /**
     * Runs on the flash thread; one call is one blink round followed by the pause.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void toggleFlash() {
        // API 22 and below use the legacy Camera: torch mode is set, the preview is started, and
        // stopping the preview ends the light.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Camera camera = Camera.open();
            // A camera that fails to set up is still released below.
            try {
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
            } catch (RuntimeException e) {
            }
            try {
                // Keeps the torch on for 250 ms before the preview stops.
                Thread.sleep(250);
            } catch (InterruptedException ex) {
                // Keeps the interrupt flag set, so the 2000 ms sleep below throws at once and the
                // loop can exit.
                Thread.currentThread().interrupt();
            }
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {

            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // API 23 and above use CameraManager: six setTorchMode calls give three on/off blinks
            // with no delay between them.
            CameraManager camManager = (CameraManager) getSystemService(
                    Context.CAMERA_SERVICE);
            try {
                // The first listed camera is used; an empty list throws, and the catch below
                // swallows it like any other camera error.
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, true);
                camManager.setTorchMode(cameraId, false);
                camManager.setTorchMode(cameraId, true);
                camManager.setTorchMode(cameraId, false);
                camManager.setTorchMode(cameraId, true);
                camManager.setTorchMode(cameraId, false);

            } catch (Exception e) {

            }
        }
        // The pause follows a failed blink too, so a ringing loop never spins.
        try {
            // Sets the ring rhythm: one blink round, then 2 s, repeated while flash_status stays
            // true.
            Thread.sleep(2000);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void toggleFlashOnSms() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Camera camera = null;
            // A camera that is busy or fails to set up gives no flash. The release below still
            // runs, and its catch covers a camera that never opened.
            try {
                camera = Camera.open();
                Camera.Parameters p = camera.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);
                camera.startPreview();
            } catch (RuntimeException e) {
            }

            try {
                // On the legacy path the torch stays on for about 10 ms.
                Thread.sleep(10);
            } catch (
                    InterruptedException ex) {
                Thread.currentThread().interrupt();
            }

            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException e) {
            }
        } else {
            CameraManager camManager = (CameraManager) getSystemService(
                    Context.CAMERA_SERVICE);
            try {
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, true);
                camManager.setTorchMode(cameraId, false);
                camManager.setTorchMode(cameraId, true);
                camManager.setTorchMode(cameraId, false);
                camManager.setTorchMode(cameraId, true);
                camManager.setTorchMode(cameraId, false);


            } catch (Exception e) {

            }

        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Only when the call-flash setting is on is a restart scheduled.
        if (preference.getBoolean("defaultCallMode", false)) {

            // Explicit intent for this same service class, limited to this package.
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());

            // Request code 1 with FLAG_ONE_SHOT, so the pending intent can fire only once.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                    restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device; once due, about 1 s after removal, the
            // service is started again.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);

            super.onTaskRemoved(rootIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // null refuses binding; the service works only through startService.
        return null;
    }
}
