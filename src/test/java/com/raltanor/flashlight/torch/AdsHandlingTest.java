/*
 * Checks the interstitial timing of the shared AdsHandling object through the "PREV_TIME"
 * preference. Each test first backdates that time, then calls Showads or Hayzapshow and looks at
 * which ad network's ad was used up and whether the stored time moved. The @Before launch runs
 * after TorchTestBase.phone, because JUnit runs superclass @Before methods first.
 */
package com.raltanor.flashlight.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsHandlingTest extends TorchTestBase {
    private MainActivity main;
    private SharedPreferences prefs;
    /**
     * The same singleton that the launched activity uses, so its ad objects are the ones these
     * tests inspect.
     */
    private final AdsHandling ads = AdsHandling.getInstance();
    private int adMobShown;

    /** Launching the torch screen starts the ads and makes the first Showads call. */
    @Before
    public void launch() {
        main = launchMain();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private boolean appLovinReady() {
        return AppLovinInterstitialAd.create(AppLovinSdk.getInstance(app), app).isAdReadyToDisplay();
    }

    /**
     * Backdates the last-shown time by the given seconds and returns the millisecond value
     * written, which later assertions compare against.
     */
    private long lastShownSecondsAgo(long seconds) {
        long then = System.currentTimeMillis() - seconds * 1000;
        prefs.edit().putLong("PREV_TIME", then).commit();
        return then;
    }

    /**
     * Replaces the listener on AdsHandling's AdMob interstitial, so every later open of that ad
     * bumps adMobShown.
     */
    private void countAdMob() {
        ads.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                adMobShown++;
            }
        });
    }

    @Test
    public void showadsShowsOneInterstitialAfterTwelveSeconds() {
        // The launch already wrote PREV_TIME, so the stored value must lie within the last five
        // seconds.
        long launched = prefs.getLong("PREV_TIME", 0);
        assertTrue(launched > System.currentTimeMillis() - 5000);
        assertTrue(appLovinReady());

        // Thirteen seconds back is past the twelve-second gap. Showads must therefore use up
        // AppLovin's one ready ad and store a newer time.
        long then = lastShownSecondsAgo(13);
        ads.Showads(main);
        assertFalse(appLovinReady());
        assertTrue(prefs.getLong("PREV_TIME", 0) > then);
    }

    @Test
    public void showadsWindowFallsBackToAdMobAndRecordsEveryTry() {
        countAdMob();
        lastShownSecondsAgo(13);
        ads.Showads(main);
        long shown = prefs.getLong("PREV_TIME", 0);
        // The second call comes straight after the first, so it falls inside the window: no ad
        // opens and the stored time is unchanged.
        ads.Showads(main);
        assertEquals(0, adMobShown);
        assertEquals(shown, prefs.getLong("PREV_TIME", 0));

        // AppLovin's one ad is gone: AdMob is the fallback.
        lastShownSecondsAgo(13);
        ads.Showads(main);
        assertEquals(1, adMobShown);

        // Within the window nothing shows and the time stays.
        long recent = lastShownSecondsAgo(11);
        ads.Showads(main);
        assertEquals(1, adMobShown);
        assertEquals(recent, prefs.getLong("PREV_TIME", 0));

        // With no ad ready (the last AdMob one shown here) the try is still recorded.
        ads.mInterstitialAd.show();
        assertEquals(2, adMobShown);
        long old = lastShownSecondsAgo(13);
        ads.Showads(main);
        assertEquals(2, adMobShown);
        assertTrue(prefs.getLong("PREV_TIME", 0) > old);
    }

    @Test
    public void hayzapshowShowsAtMostOncePerTenSeconds() {
        // Eleven seconds back is just past the ten-second gap, so the Heyzap ad is displayed and
        // no longer available.
        lastShownSecondsAgo(11);
        ads.Hayzapshow(main);
        assertFalse(InterstitialAd.isAvailable());
        long shown = prefs.getLong("PREV_TIME", 0);
        assertTrue(shown > System.currentTimeMillis() - 5000);

        // The following assertion relies on start making an interstitial available again. The
        // second call is within ten seconds of the first, so it leaves that ad in place and keeps
        // the time.
        HeyzapAds.start("", main);
        ads.Hayzapshow(main);
        assertTrue(InterstitialAd.isAvailable());
        assertEquals(shown, prefs.getLong("PREV_TIME", 0));
    }

    @Test
    public void hayzapshowRecordsTimeOnlyWhenItShows() {
        // Nine seconds back is inside the gap, so the ad stays available.
        lastShownSecondsAgo(9);
        ads.Hayzapshow(main);
        assertTrue(InterstitialAd.isAvailable());

        // Displaying the ad here leaves nothing to show. Even past the gap, Hayzapshow then keeps
        // the backdated time.
        InterstitialAd.display(main);
        long old = lastShownSecondsAgo(11);
        ads.Hayzapshow(main);
        assertEquals(old, prefs.getLong("PREV_TIME", 0));
    }
}
