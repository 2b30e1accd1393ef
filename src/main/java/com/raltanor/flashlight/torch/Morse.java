/*
 * Turns English text, typed or dictated, into a string of binary digits and plays it on the camera
 * torch, one digit per 100 ms. On a click, the text is checked by containsAlphabets, then
 * textToBinary appends each letter's pattern to the binaryMorse field. A worker thread then walks
 * those digits, calling turnFlashOn for '1' and turnFlashOff for '0'. Both flash methods use the
 * old Camera API up to API 22 and camera2 torch mode above it. The speech button starts a
 * recognizer, and onActivityResult writes the recognized text into the input field for the next
 * click.
 */
package com.raltanor.flashlight.torch;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Locale;

public class Morse extends AppCompatActivity {

    public ImageButton btnMorse;
    public boolean flashAvailable;
    protected ImageButton btnSpeak;
    public Boolean flashLightStatus = false;
    /**
     * Parallel to morse: the letter at index j uses the pattern morse[j].
     */
    char[] english = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    /**
     * Each pattern holds on/off digits, one per 100 ms step; for example 'e' is "11", 200 ms on,
     * and 't' is "111111", 600 ms on.
     */
    String[] morse = {"1100111111", "111111001100110011", "1111110011001111110011", "11111100110011", "11", "110011001111110011", "111111001111110011", "11001100110011", "110011", "11001111110011111100111111", "111111001100111111", "110011111100110011", "11111100111111", "1111110011", "1111110011111100111111", "1100111111001111110011", "11111100111111001100111111", "11001111110011", "1100110011", "111111", "11001100111111", "110011001100111111", "110011111100111111", "1111110011001100111111", "11111100110011111100111111", "1111110011111100110011"};
    /**
     * The leading "00" gives 200 ms of darkness before the first letter; the click handler resets
     * the field to this value before each message.
     */
    public String binaryMorse = "00";
    private EditText txtInput;
    /**
     * Must match the case checked in onActivityResult, or dictated text is never placed in the
     * input field.
     */
    private final int REQ_CODE_SPEECH_INPUT = 100;
    Camera cam;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_morse);
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        // Showads is throttled by the shared PREV_TIME timestamp, so an ad shown from another
        // screen less than 12 s ago suppresses this one.
        AdsHandling.getInstance().Showads(Morse.this);
        // Without a flash, each '1' digit posts a toast instead; "e" alone gives two.
        flashAvailable = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        btnMorse = findViewById(R.id.morse_btn);
        txtInput = findViewById(R.id.txtInput);
        btnSpeak = findViewById(R.id.speak_btn);
        btnMorse.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View v) {
                String text = txtInput.getText().toString();
                if(containsAlphabets(text)) {
                    // Reached for an empty field, because containsAlphabets returns true for the
                    // empty string.
                    if (txtInput.getText().toString().isEmpty()) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Please speak something first!", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        char[] alpha = text.toCharArray();
                        // Without this reset, each message would be appended to the earlier ones
                        // and replay them.
                        binaryMorse = "00";
                        textToBinary(alpha);
                        // The thread plays this separate array, so a later click that rebuilds
                        // binaryMorse does not change a message already playing.
                        final char[] binary = binaryMorse.toCharArray();
                        // Runs on a worker thread so the steps do not block the UI thread. A
                        // message sent while another plays waits for it to end.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (Morse.this) {
                                    // Each binary digit lasts 100 ms: '1' keeps the flash on, '0'
                                    // keeps it off
                                    for (int i = 0; i < binary.length; i++) {
                                        if (binary[i] == '0') {
                                            turnFlashOff();

                                        } else {
                                            turnFlashOn();

                                        }

                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                    // Leaves the torch off at the end; for "e" the digits are "00"
                                    // + "0000" + "11", eight steps or 800 ms, then off.
                                    turnFlashOff();
                                }
                            }
                        }).start();
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Text should only consist of English alphabets and white spaces. ", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptSpeechInput();
            }
        });
    }

    /**
     * For each character found in english, appends "0000" and then that letter's pattern. Letters
     * a to z match in either case; spaces and other characters add nothing. For example, 'e' or
     * 'E' adds "000011", which is six steps or 600 ms.
     */
    public void textToBinary(char[] alpha) {
        try {
            for (int i = 0; i < alpha.length; i++) {
                for (int j = 0; j < english.length; j++) {
                    if (Character.toLowerCase(alpha[i]) == english[j]) {
                        // Example: "sos" adds 14 + 26 + 14 digits to the leading 2, 56 steps in
                        // all, or 5.6 s of playback.
                        binaryMorse += "0000" + morse[j];
                    }
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void turnFlashOn() {

        if (flashAvailable) {

            // Set before the hardware call and left true even when that call fails.
            flashLightStatus = true;

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {


                // Opens the camera on every call; a RuntimeException from opening or configuring
                // it is swallowed, and the torch then keeps its previous state.
                try {
                    cam = Camera.open();
                    Camera.Parameters p = cam.getParameters();
                    p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(p);
                    cam.startPreview();
                } catch (RuntimeException e) {

                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try
                {
                    // Uses the first camera id the system lists.
                    String cameraId = camManager.getCameraIdList()[0];
                    camManager.setTorchMode(cameraId, true);
                }
                catch (CameraAccessException e)
                {
                }
            }
        } else {
            // Called from the message's worker thread, so the toast is posted to the UI thread.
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


        flashLightStatus = false;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {


            // cam is not cleared after release; if it was never opened, the NullPointerException
            // is a RuntimeException and is caught here as well.
            try {
                cam.stopPreview();
                cam.release();
            }
            catch (RuntimeException e) {

            }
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

    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            // The result comes back through onActivityResult with this request code.
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the speech recognition intent.
            Toast t = Toast.makeText(getApplicationContext(),
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT);
            t.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Replaces the field with the first recognized phrase; that text is still
                    // checked by containsAlphabets when the button is clicked.
                    txtInput.setText(result.get(0));
                }
                break;
            }

        }
    }

    /**
     * Returns true when every character is a letter or whitespace, including for an empty string.
     * Character.isLetter also accepts non-English letters, which textToBinary then skips.
     */
    public boolean containsAlphabets(String input){
        for(char c:input.toCharArray()) {
            // Stops at the first character that fails; "sos 1" returns false at the '1'.
            if(!Character.isLetter(c) && !Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

}
