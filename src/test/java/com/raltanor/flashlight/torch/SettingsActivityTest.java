/*
 * Checks that each button on the settings screen flips its own key in the "Settings" preferences
 * and shows the matching icon. The call-flash button also starts or stops the service. Icons are
 * read from the drawable on each button's right side.
 */
package com.raltanor.flashlight.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends TorchTestBase {

    private static int icon(Button button) {
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // icon; the shadow reports which resource it was built from.
        return shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId();
    }

    @Test
    public void callFlashButtonFlipsKeyIconAndService() {
        SettingsActivity settings = openFromMain(R.id.settings_btn, SettingsActivity.class);
        SharedPreferences prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.adView)).getChildCount());
        // With no key stored yet, the button shows the unselected icon.
        assertEquals(R.drawable.ic_unselect, icon(settings.defaultCallMode));

        settings.defaultCallMode.performClick();
        assertTrue(prefs.getBoolean("defaultCallMode", false));
        assertEquals(R.drawable.ic_select, icon(settings.defaultCallMode));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.class.getName(), started.getComponent().getClassName());

        settings.defaultCallMode.performClick();
        assertFalse(prefs.getBoolean("defaultCallMode", true));
        assertEquals(R.drawable.ic_unselect, icon(settings.defaultCallMode));
        assertEquals(service.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eachButtonFlipsItsOwnKeyAndStoredKeysShowSelected() {
        SharedPreferences prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // Writing the key before the screen opens checks that a stored true is shown as selected.
        prefs.edit().putBoolean("defaultShakeMode", true).commit();
        SettingsActivity settings = openFromMain(R.id.settings_btn, SettingsActivity.class);
        assertEquals(R.drawable.ic_unselect, icon(settings.defaultTorchMode));
        assertEquals(R.drawable.ic_select, icon(settings.defaultShakeMode));

        settings.defaultTorchMode.performClick();
        assertTrue(prefs.getBoolean("defaultMode", false));
        assertEquals(R.drawable.ic_select, icon(settings.defaultTorchMode));
        settings.defaultShakeMode.performClick();
        assertFalse(prefs.getBoolean("defaultShakeMode", true));
        assertEquals(R.drawable.ic_unselect, icon(settings.defaultShakeMode));
        // Flipping torch and shake mode leaves the call-flash key untouched.
        assertFalse(prefs.getBoolean("defaultCallMode", false));

        // A second click on each button flips it back.
        settings.defaultTorchMode.performClick();
        settings.defaultShakeMode.performClick();
        assertFalse(prefs.getBoolean("defaultMode", true));
        assertTrue(prefs.getBoolean("defaultShakeMode", false));
        assertEquals(R.drawable.ic_unselect, icon(settings.defaultTorchMode));
        assertEquals(R.drawable.ic_select, icon(settings.defaultShakeMode));
    }
}
