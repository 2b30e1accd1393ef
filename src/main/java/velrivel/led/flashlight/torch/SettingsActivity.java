/*
 * Shows three on/off toggles backed by the private "Settings" preferences file, along with a
 * banner ad and a call to the shared ad handler. onCreate reads the three booleans once to pick
 * each button's right-hand icon. Each click handler then re-reads its own key, flips it, swaps the
 * icon and commits. Turning the call toggle on also starts the call-flash service, and turning it
 * off stops it, so the stored "defaultCallMode" flag and the running service change together.
 */
package velrivel.led.flashlight.torch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltanor.flashlight.torch.AdsHandling;
import com.raltanor.flashlight.torch.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Each button shows its setting's state as its right-hand drawable: ic_select for true,
     * ic_unselect for false.
     */
    protected Button defaultTorchMode;
    protected Button defaultShakeMode;
    protected Button defaultCallMode;

    /**
     * Listeners read the current value from here on every click rather than from the locals read
     * in onCreate, so repeated clicks keep alternating.
     */
    SharedPreferences pref;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        //Ads Section
        mAdView = findViewById(R.id.adView);
        // A default request with no targeting options; the banner loads independently of the
        // settings below.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        AdsHandling.getInstance().Showads(this);

        pref = this.getSharedPreferences("Settings", MODE_PRIVATE);
        // One editor is shared by all three listeners; each click puts a single key and commits it
        // synchronously, so the value is stored before any service start or stop that follows it.
        final SharedPreferences.Editor editor = pref.edit();
        // A key that was never written reads as false, so on first launch all three buttons show
        // ic_unselect.
        boolean defaultMode = pref.getBoolean("defaultMode", false);
        boolean defaultShakeModeOn = pref.getBoolean("defaultShakeMode", false);
        boolean defaultCallModeOn = pref.getBoolean("defaultCallMode", false);

        defaultTorchMode = findViewById(R.id.default_torch_mode);
        if (defaultMode) {
            Drawable img = getResources().getDrawable(R.drawable.ic_select);
            defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.ic_unselect);
            defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }
        defaultShakeMode = findViewById(R.id.default_shake_mode);
        if (defaultShakeModeOn) {
            Drawable img = getResources().getDrawable(R.drawable.ic_select);
            defaultShakeMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.ic_unselect);
            defaultShakeMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }
        defaultCallMode = findViewById(R.id.default_callFlash_mode);
        if (defaultCallModeOn) {
            Drawable img = getResources().getDrawable(R.drawable.ic_select);
            defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        } else {
            Drawable img = getResources().getDrawable(R.drawable.ic_unselect);
            defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
        }


        // Flips the stored value, not the icon: with "defaultMode" false the click shows ic_select
        // and writes true, and the next click reads true, shows ic_unselect and writes false.
        defaultTorchMode.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View view) {
                if (pref.getBoolean("defaultMode", false)) {
                    // Context.getDrawable exists from API 21 on, which is what the LOLLIPOP
                    // annotation above records; onCreate uses the Resources overload instead.
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_unselect);
                    defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultMode", false);
                    editor.commit();
                } else {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_select);
                    defaultTorchMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultMode", true);
                    editor.commit();
                }
            }
        });

        defaultShakeMode.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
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

        // Same flip as the torch toggle, but each branch also stops or starts the service after
        // committing.
        defaultCallMode.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onClick(View v) {
                if (pref.getBoolean("defaultCallMode", false)) {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_unselect);
                    defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultCallMode", false);
                    editor.commit();
                    // The false value is committed before the stop, so the service's onTaskRemoved
                    // check on "defaultCallMode" already sees the toggle as off.
                    Intent intent = new Intent(SettingsActivity.this, service.class);
                    stopService(intent);
                } else {
                    Drawable img = getApplicationContext().getDrawable(R.drawable.ic_select);
                    defaultCallMode.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
                    editor.putBoolean("defaultCallMode", true);
                    editor.commit();
                    Intent intent = new Intent(SettingsActivity.this, service.class);
                    // Starting an already running service only calls onStartCommand again, so
                    // turning the toggle on more than once does not register a second receiver.
                    startService(intent);
                }
            }
        });

    }
}
