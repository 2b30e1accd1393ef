/*
 * Exercises the Morse screen: text checks and their toasts, the conversion into a string of torch
 * steps, playback on a worker thread, speech input through a recognizer intent, and ad start-up
 * when the screen opens on its own. In the step string '1' means on and '0' means off, and each
 * step is one torch call.
 */
package com.raltanor.flashlight.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MorseTest extends TorchTestBase {
    /**
     * Opens the screen through the torch screen's Morse button, so it gets the intent that button
     * sends.
     */
    private Morse open() {
        return openFromMain(R.id.morse_btn, Morse.class);
    }

    private static EditText input(Morse morse) {
        return morse.findViewById(R.id.txtInput);
    }

    @Test
    public void typedLettersOfEitherCaseBlinkAsMorseAndEndOff() throws Exception {
        Morse morse = open();
        assertEquals(1, ((ViewGroup) morse.findViewById(R.id.adView)).getChildCount());
        input(morse).setText("Et");
        long start = System.currentTimeMillis();
        morse.btnMorse.performClick();
        // The click returns at once and the message plays on a worker thread.
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Traced: the message starts with "00", each letter is preceded by "0000", a dot is "11"
        // and a dash is "111111". So uppercase E gives "11" and t gives "111111", which makes 18
        // steps.
        String expected = "00" + "0000" + "11" + "0000" + "111111";
        assertEquals(expected, morse.binaryMorse);
        // One torch call a 100 ms step, then off.
        while (torch.length() <= expected.length() && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(50);
        }
        assertEquals(expected + "0", torch.toString());
    }

    /** A screen that Android restores in a new process opens before the torch screen has run. */
    @Test
    public void restoredScreenStartsTheAdsItself() throws Exception {
        // Clearing AdsHandling's static instance by reflection makes the screen open with no ads
        // started, so it must start them itself and write PREV_TIME.
        Field instance = AdsHandling.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.buildActivity(Morse.class).setup();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).contains("PREV_TIME"));
    }

    @Test
    public void emptyOrNonLetterTextGivesToastAndNoFlash() {
        Morse morse = open();
        // An empty field gives the first toast. "sos1" contains a digit, which gives the second
        // toast.
        morse.btnMorse.performClick();
        assertEquals("Please speak something first!", ShadowToast.getTextOfLatestToast());
        input(morse).setText("sos1");
        morse.btnMorse.performClick();
        assertEquals("Text should only consist of English alphabets and white spaces. ",
                ShadowToast.getTextOfLatestToast());
        assertEquals("", torch.toString());
    }

    @Test
    public void everyLetterHasItsDotsAndDashes() {
        // International Morse for A to Z, in alphabet order.
        String[] code = {".-", "-...", "-.-.", "-..", ".", "..-.", "--.", "....", "..", ".---",
                "-.-", ".-..", "--", "-.", "---", ".--.", "--.-", ".-.", "...", "-", "..-", "...-",
                ".--", "-..-", "-.--", "--.."};
        // Built without an activity lifecycle, since only the morse, english and textToBinary
        // members are used.
        Morse morse = new Morse();
        for (int i = 0; i < 26; i++) {
            StringBuilder signs = new StringBuilder();
            // Splitting a letter's step pattern at "00" yields its marks. Any mark that is neither
            // "11" nor "111111" becomes "?", so that letter fails.
            for (String mark : morse.morse[i].split("00")) {
                signs.append(mark.equals("11") ? "." : mark.equals("111111") ? "-" : "?");
            }
            assertEquals("letter " + morse.english[i], code[i], signs.toString());
        }
        morse.textToBinary("ap".toCharArray());
        // Letters inside a word follow the same rule: "a" is dot then dash, "p" is dot, dash,
        // dash, dot, each joined by "00".
        assertEquals("00" + "0000" + "1100111111" + "0000" + "1100111111001111110011",
                morse.binaryMorse);
    }

    @Test
    public void speechResultFillsTheField() {
        Morse morse = open();
        morse.btnSpeak.performClick();
        Intent asked = shadowOf(morse).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(morse.getString(R.string.speech_prompt),
                asked.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

        // Only the first of the recognizer's results goes into the field.
        ArrayList<String> heard = new ArrayList<>(List.of("hello world", "yellow word"));
        shadowOf(morse).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("hello world", input(morse).getText().toString());
    }

    @Test
    public void speechWithoutRecognizerShowsToast() {
        Morse morse = open();
        // With activity checking on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so the speech button has to fall back to the toast.
        shadowOf(app).checkActivities(true);
        morse.btnSpeak.performClick();
        assertEquals(morse.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
    }
}
