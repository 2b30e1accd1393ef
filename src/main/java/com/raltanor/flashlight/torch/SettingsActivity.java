/*
 * Shows three on/off settings rows and stores each as a boolean in the private "Settings"
 * preferences under the keys defaultMode, defaultShakeMode and defaultCallMode. onCreate reads the
 * stored values and gives each button a trailing ic_select or ic_unselect icon. Each click
 * listener reads the stored value at click time, flips it, commits it and swaps the icon. The
 * call-flash row also starts or stops the service class, whose onTaskRemoved reads defaultCallMode
 * from the same file. A banner ad is loaded before the settings are read.
 */
package com.raltanor.flashlight.torch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate before its listener is set; the listeners use these fields to swap
     * icons.
     */
    protected Button defaultShakeMode;

    protected Button defaultTorchMode;

    protected Button defaultCallMode;
    AdView mAdView;
    /**
     * Same file name that service opens in onStartCommand, so both see the same defaultCallMode
     * value.
     */
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        //Ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Passes this activity to the AdsHandling singleton; what it shows is decided there.
        AdsHandling.getInstance().Showads(this);

        pref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // One editor is shared by all three listeners; each listener puts a single key and commits
        // it at once.
        Editor editor = pref.edit();

        //Default Mode
        boolean defaultMode = pref.getBoolean("defaultMode", false);
        boolean shakeModeOn = pref.getBoolean("defaultShakeMode", false);
        boolean callModeOn = pref.getBoolean("defaultCallMode", false);
        defaultTorchMode = findViewById(R.id.default_torch_mode);

        if (defaultMode) {
            Drawable img = getResources().getDrawable(R.drawable.ic_select);
            // Only the end (right) slot gets the icon; null clears the other three slots.
            defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.ic_unselect);
            defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }

        this.defaultShakeMode = findViewById(R.id.default_shake_mode);

        if (shakeModeOn) {
            Drawable img = getResources().getDrawable(R.drawable.ic_select);
            this.defaultShakeMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.ic_unselect);
            this.defaultShakeMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }

        this.defaultCallMode = findViewById(R.id.default_callFlash_mode);

        if (callModeOn) {
            Drawable img = getResources().getDrawable(R.drawable.ic_select);
            this.defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.ic_unselect);
            this.defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }

        // The current value is read from preferences on each click, not cached. Example: stored
        // false, so the click shows ic_select and writes true; the next click reads true, shows
        // ic_unselect and writes false.
        defaultTorchMode.setOnClickListener(new View.OnClickListener() {
            // Context.getDrawable(int) exists only from API 21, hence the annotation on each
            // listener.
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (pref.getBoolean("defaultMode", false)) {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_unselect);
                    defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultMode", false);
                    // commit writes to disk before returning, so the new value is stored before
                    // the listener ends.
                    editor.commit();


                } else {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_select);
                    defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultMode", true);
                    editor.commit();

                }
            }
        });
        this.defaultShakeMode.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (pref.getBoolean("defaultShakeMode", false)) {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_unselect);
                    defaultShakeMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultShakeMode", false);
                    editor.commit();


                } else {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_select);
                    defaultShakeMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultShakeMode", true);
                    editor.commit();

                }
            }
        });

        // Besides the preference, this row controls whether the call-flash service runs.
        defaultCallMode.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (pref.getBoolean("defaultCallMode", false)) {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_unselect);
                    defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultCallMode", false);
                    editor.commit();

                    Intent intent = new Intent(SettingsActivity.this, service.class);
                    // Stopping the service runs its onDestroy, which unregisters its receiver and
                    // ends any blinking in progress.
                    stopService(intent);

                } else {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_select);
                    defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultCallMode", true);
                    editor.commit();

                    Intent intent = new Intent(SettingsActivity.this, service.class);
                    // On a first start the service's onCreate registers its receiver; if it is
                    // already running, only onStartCommand runs again.
                    startService(intent);

                }
            }
        });
    }
}
