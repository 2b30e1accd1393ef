package com.raltanor.flashlight.torch;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Main torch screen with an on/off toggle, SOS blinking, a ten-second light and shake toggling,
 * plus links to the settings and Morse screens. The click handlers' guards keep the toggle, SOS
 * and ten-second modes from overlapping.
 */
public class MainActivity extends AppCompatActivity {

    AdView mAdView;
    protected ImageButton toggleTorchBtn;
    protected ImageButton tenSecBtn;
    protected ImageButton sosBtn;
    protected ImageButton settingsBtn;
    protected ImageButton morseBtn;
    protected ImageView light;
    protected TextView progressBarProgressShower;
    SharedPreferences preference;

    protected boolean flashAvailable;
    protected volatile Boolean flashLightStatus = false;
    protected Boolean toggleTorchBtnStatus = false;
    protected volatile Boolean tenSecBtnStatus = false;
    /**
     * Loop condition of the SOS thread. Setting it to false from the UI ends the blinking after
     * the current step.
     */
    protected volatile Boolean sosBtnStatus;
    Thread sosThread;
    protected int stepMillis;


    Camera cam;


    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private ShakeDetector mShakeDetector;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Showads reads the prefs that initilizeads sets, so the ads start first.
        AdsHandling.getInstance().initilizeads(this, this);
        AdsHandling.getInstance().Showads(MainActivity.this);

        /**
         * Determine whether the device has a camera flash.
         */
        flashAvailable = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);

        /**
         * Initializing all the objects/ views that are declared above.
         */
        toggleTorchBtn = findViewById(R.id.toggle_torch_img_btn);
        tenSecBtn = findViewById(R.id.ten_sec_btn);
        settingsBtn = findViewById(R.id.settings_btn);
        morseBtn = findViewById(R.id.morse_btn);
        light = findViewById(R.id.light);
        sosBtn = findViewById(R.id.sos_btn);

        light.setVisibility(View.INVISIBLE);

        SeekBar seekBar = findViewById(R.id.seekBar);
        // Must be set before any click listener reads it. A Boolean field defaults to null, and
        // unboxing null in those checks would throw.
        sosBtnStatus = false;

        /**
         * Simple onSeekBarChangeListener. This is used on the SeekBar for it to display a on
         * screen progress value preview.
         */
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        /**
         * Some initialization stuff
         */
        int progressBarProgress = seekBar.getProgress();
        progressBarProgressShower = findViewById(R.id.progress_bar_progress_shower);
        progressBarProgressShower.setVisibility(View.INVISIBLE);
        String progressToDisplay = String.valueOf(progressBarProgress + 1);
        progressBarProgressShower.setText(progressToDisplay);

        // Keys in "Settings": defaultCallMode starts the service at launch, defaultMode turns the
        // flash on at launch, and defaultShakeMode lets shakes toggle the flash.
        preference=getSharedPreferences("Settings",MODE_PRIVATE);
        Boolean callModeOn=preference.getBoolean("defaultCallMode",false);
        if(callModeOn){
            Intent intent=new Intent(MainActivity.this, service.class);
            startService(intent);
        }


        Boolean defaultMode=preference.getBoolean("defaultMode",false);
        if(defaultMode==true){
            turnFlashOn();
        }



        /**
         * Determines what happens on clicking the toggle flash button.
         */
        toggleTorchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onClick(View v) {

                // Ignored while the ten-second light or SOS is running, so those modes keep
                // control of the flash.
                if((!tenSecBtnStatus) && (!sosBtnStatus)){
                    if (flashLightStatus) {
                        turnFlashOff();
                        toggleTorchBtnStatus = false;
                    } else {
                        turnFlashOn();
                        // Stays false when no flash came on, so SOS and the ten-second light
                        // are not blocked.
                        toggleTorchBtnStatus = flashLightStatus;
                    }
                }

            }
        });

        sosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SOS starts or stops only when neither the ten-second light nor the manual toggle
                // is active.
                if((!tenSecBtnStatus) && (!toggleTorchBtnStatus)) {
                    if (sosBtnStatus) {
                        // Clearing the flag ends the thread's loop after its current sleep. The
                        // thread then turns the flash off itself.
                        turnFlashOff();
                        sosBtnStatus = false;
                    }
                    else {
                        sosBtnStatus = true;

                        sosThread = new Thread(new Runnable() {
                            @TargetApi(Build.VERSION_CODES.M)
                            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                            @Override
                            public void run() {
                                // Each pass flips the flash once, so one full on/off blink takes
                                // two passes.
                                while (sosBtnStatus) {
                                    int progressBarProgress = seekBar.getProgress();
                                    // Step length in ms from the seek bar. Progress 0 gives 1000,
                                    // 1 gives 500 and 9 gives 100. The +1 avoids dividing by zero
                                    // at progress 0.
                                    stepMillis = 1000 / (progressBarProgress + 1);
                                    try {
                                        if (flashLightStatus) {
                                            turnFlashOff();
                                        } else {
                                            turnFlashOn();
                                        }
                                    } catch (Exception e) {
                                    }

                                    // The old Camera path sleeps a quarter of stepMillis, so
                                    // progress 0 gives 250 ms. The camera2 path sleeps the full
                                    // stepMillis.
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
                                        try {
                                            Thread.sleep(stepMillis / 4);
                                        } catch (InterruptedException ex) {
                                            Thread.currentThread().interrupt();
                                        }
                                    else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
                                        try {
                                            Thread.sleep(stepMillis);
                                        } catch (InterruptedException ex) {
                                            Thread.currentThread().interrupt();
                                        }
                                }
                                // Leaves the flash off once the loop has ended.
                                turnFlashOff();
                            }
                        });
                        sosThread.start();
                    }
                }
            }
        });

        // ShakeDetector initialization
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mAccelerometer = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new ShakeDetector();
        mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {

            @SuppressLint("NewApi")
            @Override
            public void onShake(int count) {
                // Toggle the flash on shake when shake mode is enabled in settings
                Boolean shakeModeOn=preference.getBoolean("defaultShakeMode",false);
                // The setting is read on every shake, so a change takes effect without recreating
                // this screen.
                // Like the toggle, a shake is ignored while the ten-second light or SOS runs.
                if(shakeModeOn==true && (!tenSecBtnStatus) && (!sosBtnStatus)) {
                    if (flashLightStatus) {
                        turnFlashOff();
                        toggleTorchBtnStatus = false;
                    } else {
                        turnFlashOn();
                        toggleTorchBtnStatus = flashLightStatus;
                    }
                }


            }
        });

        /**
         * Determines what happens on clicking the Settings Button
         */
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                // The start comes from the application context, which requires
                // FLAG_ACTIVITY_NEW_TASK.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(newIntent);
            }
        });

        morseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), Morse.class);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(newIntent);
            }

        });

        /**
         * Determines what happens on clicking the ten second button.
         */
        tenSecBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts only when no other mode is active and the flash is off.
                if((!toggleTorchBtnStatus) && (!sosBtnStatus) && (!flashLightStatus)) {
                    tenSecBtnStatus = true;
                    // Runs on a worker thread so the 10-second sleep does not block the UI thread.
                    new Thread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void run() {
                            turnFlashOn();

                            try {
                                Thread.sleep(10000);
                            } catch (InterruptedException ex) {
                                Thread.currentThread().interrupt();
                            }

                            turnFlashOff();
                            tenSecBtnStatus = false;
                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Attempts to turn on the flash.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void turnFlashOn() {

        // Also called from the SOS and ten-second threads, so the view change and the toast are
        // posted to the UI thread. Without a flash it only shows a toast and leaves
        // flashLightStatus unchanged.
        if (flashAvailable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    light.setVisibility(View.VISIBLE);
                }
            });

            flashLightStatus = true;

            // API 22 and below use the old Camera API. turnFlashOff releases cam and clears it, so
            // a cam that is still open, as in onPause, is reused and not opened again.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {


                if (cam == null)
                    cam = Camera.open();
                Camera.Parameters p = cam.getParameters();
                p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                cam.setParameters(p);
                cam.startPreview();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try
                {
                    // Torch mode is set on the first id returned by getCameraIdList.
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, true);
                }
                catch (CameraAccessException e)
                {
                    // The camera is busy or disabled: the light and the state go back to off.
                    turnFlashOff();
                }
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "No flash available on your device", Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
        }

    }

    /**
     * Attempts to turn off the flash.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void turnFlashOff() {

        // Can run on worker threads, so the view change is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                light.setVisibility(View.INVISIBLE);
            }
        });

        flashLightStatus = false;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {


            // The catch also covers the NullPointerException thrown when cam was never opened, so
            // turning the flash off without a prior on does not crash.
            try {
                cam.stopPreview();
                cam.release();
            }
            catch (RuntimeException e) {

            }
            cam = null;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
            try
            {
                String cameraId = camManager.getCameraIdList()[0];
                camManager.setTorchMode(cameraId, false );
            }
            catch (CameraAccessException e)
            {
            }
        }
    }


    /**
     * The label shows progress + 1, so a seek bar starting at 0 reads from 1. For example,
     * progress 4 shows "5".
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        int progressBarProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            progressBarProgress = progress;
            String progressToDisplay = String.valueOf(progressBarProgress + 1);
            progressBarProgressShower.setText(progressToDisplay);
        }

        //Do nothing
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        //Do nothing
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    @Override
    public void onResume() {
        // Shake detection runs only while this screen is in the foreground. onPause unregisters
        // it.
        super.onResume();
        // Register the shake detector while the activity is in the foreground
        mSensorManager.registerListener(mShakeDetector, mAccelerometer,
                SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onPause() {
        // Unregister the shake detector when the activity is paused
        mSensorManager.unregisterListener(mShakeDetector);
        super.onPause();
        if (flashLightStatus)
            turnFlashOn();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onStop() {
        super.onStop();
        if (flashLightStatus)
            turnFlashOn();
    }

    @Override
    protected void onDestroy() {
        // Ends the SOS loop, so its thread turns the flash off and lets go of this screen.
        sosBtnStatus = false;
        super.onDestroy();
    }
}
