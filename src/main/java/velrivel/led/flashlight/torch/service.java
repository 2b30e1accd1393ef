/*
 * Flashes the camera torch for incoming calls and SMS. onCreate registers a single receiver for
 * SMS, phone-state and incoming-call broadcasts. An SMS triggers one flash burst, while a
 * phone-state broadcast is mapped to a TelephonyManager call state and passed to
 * onCallStateChanged. Entering RINGING starts a worker thread that repeats toggleFlash while
 * flash_status is true, and leaving RINGING clears the flag and interrupts that thread. When the
 * task is removed and the stored call-flash flag is still on, an alarm restarts the service about
 * a second later.
 */
package velrivel.led.flashlight.torch;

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
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;

public class service extends Service {

    /**
     * Any action other than SMS takes the phone-state path in onReceive, which reads EXTRA_STATE
     * from the extras.
     */
    private static final String ACTION_INCOMING_CALL = "android.intent.action.NEW_INCOMING_CALL";
    private static final String ACTION_SMS = "android.provider.Telephony.SMS_RECEIVED";
    private static final String ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE";
    /**
     * Static and shared within the process; onDestroy sets it back to idle. It starts at 0, which
     * equals CALL_STATE_IDLE.
     */
    private static int lastState;
    /**
     * Written by the receiver and read by the flash thread's loop; volatile makes the cleared
     * value visible to that thread, so the loop ends after its current toggleFlash call.
     */
    private volatile boolean flash_status = false;
    /**
     * Assigned in onStartCommand and read in onTaskRemoved to decide whether to schedule a
     * restart.
     */
    SharedPreferences preference;
    private BroadcastReceiver myReceiver;
    /**
     * Holds the thread from the most recent RINGING transition; OFFHOOK and IDLE interrupt this
     * one.
     */
    Thread flashThread;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver at the end of onCreate, one registration per service
        // instance.
        unregisterReceiver(myReceiver);
        // A ring in progress ends with the service: its thread stops after the current pause, and
        // the next instance starts from idle.
        flash_status = false;
        lastState = TelephonyManager.CALL_STATE_IDLE;
    }


    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        preference = this.getSharedPreferences("Settings", MODE_PRIVATE);

        // The system does not recreate the service by itself after killing it; a restart comes
        // from the alarm in onTaskRemoved or from the settings toggle.
        return START_NOT_STICKY;
    }

    public void onCreate() {
        super.onCreate();
        // Only these three actions reach onReceive; SMS is handled separately from the two call
        // actions.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMS);
        intentFilter.addAction(ACTION_PHONE_STATE);
        intentFilter.addAction(ACTION_INCOMING_CALL);
        myReceiver = new BroadcastReceiver() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceive(Context context, Intent intent) {
                String state = "";
                if (intent.getAction().equals(ACTION_SMS)) {
                    toggleFlashOnSms();
                } else {
                    Bundle extras = intent.getExtras();
                    state = extras.getString(TelephonyManager.EXTRA_STATE);
                    // Any state other than OFFHOOK or RINGING stays CALL_STATE_IDLE.
                    int callstate = TelephonyManager.CALL_STATE_IDLE;
                    // Example: an EXTRA_STATE equal to EXTRA_STATE_RINGING maps to
                    // CALL_STATE_RINGING, and an IDLE string skips the inner checks.
                    if (!state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
                            callstate = TelephonyManager.CALL_STATE_OFFHOOK;
                        else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
                            callstate = TelephonyManager.CALL_STATE_RINGING;
                    }
                    onCallStateChanged(callstate);
                }
            }

            public void onCallStateChanged(int state) {
                // A second broadcast carrying the same state returns here, so two RINGING
                // deliveries start only one flash thread.
                if (lastState == state) {
                    return;
                }
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        // The flag is set before the thread starts, so the loop's first check
                        // already sees true.
                        flash_status = true;
                        flashThread = new Thread(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            public void run() {
                                // Each toggleFlash call lasts at least 2000 ms, so without an
                                // interrupt a stop would take effect up to a full cycle later.
                                try {
                                    while (flash_status)
                                        toggleFlash();
                                } catch (Exception e) {
                                }
                            }
                        });
                        flashThread.start();
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Only a ring in progress has a thread to stop; IDLE to OFFHOOK skips the
                        // interrupt.
                        if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                            flash_status = false;
                            // The interrupt wakes the thread from its sleep; toggleFlash restores
                            // the interrupt flag and returns, and the loop then sees flash_status
                            // false and exits.
                            flashThread.interrupt();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if (lastState == TelephonyManager.CALL_STATE_RINGING) {

                            flash_status = false;
                            flashThread.interrupt();
                        }
                        break;
                    default:
                }
                // Recorded for every state that gets past the duplicate check, so the next
                // broadcast is compared with this one.
                lastState = state;
            }
        };
        registerReceiver(myReceiver, intentFilter);
    }


    /**
     * One call gives one flash followed by a 2000 ms gap and is meant to be called in a loop from
     * the ring thread: a 250 ms torch on API 22 and below, three instant on/off pairs above that.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void toggleFlash() {
        // API 22 and below use the old Camera API: open, set torch, start preview, then release,
        // giving one 250 ms flash per call.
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
                Thread.currentThread().interrupt();
            }
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException ex) {

            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                // Uses the first camera id the system lists as the torch camera.
                String cameraId = cameraManager.getCameraIdList()[0];
                // Three on/off pairs with no delay form one burst. The 2000 ms sleep below sets
                // the gap between bursts while the phone rings.
                cameraManager.setTorchMode(cameraId, true);
                cameraManager.setTorchMode(cameraId, false);
                cameraManager.setTorchMode(cameraId, true);
                cameraManager.setTorchMode(cameraId, false);
                cameraManager.setTorchMode(cameraId, true);
                cameraManager.setTorchMode(cameraId, false);
            } catch (Exception e) {
            }
        }
        // The gap follows a failed flash too, so a ringing loop never spins.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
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
                // Holds the old-API torch for only 10 ms, compared with 250 ms for a call.
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
            }
            try {
                camera.stopPreview();
                camera.release();
            } catch (RuntimeException ex) {

            }
        } else {
            CameraManager cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try {
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, true);
                cameraManager.setTorchMode(cameraId, false);
                cameraManager.setTorchMode(cameraId, true);
                cameraManager.setTorchMode(cameraId, false);
                cameraManager.setTorchMode(cameraId, true);
                cameraManager.setTorchMode(cameraId, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Schedule a restart of this service while call flash is enabled
        if(preference.getBoolean("defaultCallMode", false))
        {
            // Explicitly targets this service class, and setPackage limits delivery to this app.
            Intent restartService = new Intent(getApplicationContext(),
                    this.getClass());
            restartService.setPackage(getPackageName());
            // Request code 1 with FLAG_ONE_SHOT, so the PendingIntent can be sent only once.
            PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // ELAPSED_REALTIME does not wake the device: the restart fires 1000 ms after removal,
            // or later when the device next wakes.
            alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartServicePI);
            super.onTaskRemoved(rootIntent);
        }

    }
}
