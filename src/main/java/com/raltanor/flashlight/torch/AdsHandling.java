/*
 * Sets up interstitial ads from three ad SDKs and shows one only when enough time has passed,
 * sharing one instance across screens. initilizeads stores the context and the default
 * SharedPreferences, starts each SDK, and starts loading an AdMob interstitial and an AppLovin
 * interstitial whose load callback fills loadedAd. Showads and Hayzapshow both read and write the
 * PREV_TIME timestamp in those preferences, so an ad shown by either restarts the wait for both.
 * Showads prefers the AppLovin ad and falls back to AdMob after 12 seconds; Hayzapshow shows a
 * Heyzap ad after 10 seconds.
 */
package com.raltanor.flashlight.torch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.heyzap.sdk.ads.HeyzapAds;

/**
 * Holds the ad SDK objects as one shared instance. initilizeads must run before Hayzapshow,
 * because it reads prefs, which is set only there; Showads runs it first when needed.
 */
public class AdsHandling {
    /**
     * Created lazily by getInstance and held statically, so the SDK objects and loaded ads outlive
     * any one Activity.
     */
    private static AdsHandling instance;
    public InterstitialAd mInterstitialAd;
    Activity activity;
    /**
     * Stays null until initilizeads runs; Showads treats that null as the sign to initialize
     * first.
     */
    SharedPreferences prefs;
    private Context context;
    private AppLovinInterstitialAdDialog interstitialAd;
    /**
     * Filled asynchronously by the AppLovin load callback in initilizeads, then passed to
     * showAndRender in Showads.
     */
    private AppLovinAd loadedAd;

    public static AdsHandling getInstance() {
        if (instance == null) {
            instance = new AdsHandling();
            return instance;

        } else {
            return instance;
        }

    }

    public void initilizeads(final Context context, Activity activity) {

        this.activity = activity;
        this.context = context;
        Log.i("initial", "yes");
        prefs = PreferenceManager
                .getDefaultSharedPreferences(this.context);


        MobileAds.initialize(this.context,"YOUR_ADMOB_APP_ID");
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                // Requests the next AdMob interstitial once the shown one closes, so a later
                // Showads call can find one loaded.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        AppLovinSdk.getInstance(context).getAdService()
                .loadNextAd(AppLovinAdSize.INTERSTITIAL,
                        new AppLovinAdLoadListener() {
                            @Override
                            public void adReceived(AppLovinAd ad) {
                                loadedAd = ad;
                            }

                            @Override
                            public void failedToReceiveAd(int i) {

                            }


                        });
        HeyzapAds.start("YOUR_HEYZAP_PUBLISHER_ID", activity);
        AppLovinSdk.initializeSdk(activity);
    }

    public void Showads(final Activity activity) {

        // A screen that Android restores in a new process calls this before MainActivity has
        // started the ads.
        if (prefs == null) {
            initilizeads(activity, activity);
        }

        long currentTimeMilis = System.currentTimeMillis();

        // On the very first call the stored time equals now, so the difference is 0 and no ad
        // shows until at least 12 s later.
        if (!prefs.contains("PREV_TIME")) {
            prefs.edit().putLong("PREV_TIME", currentTimeMilis)
                    .commit();
        }
        long prevTimeInMilis = prefs.getLong("PREV_TIME", currentTimeMilis);
        Log.i("initial", "shown" + currentTimeMilis);

        Log.i("Time Class ", " Time value in millisecinds "
                + currentTimeMilis);
        // Example: PREV_TIME 1000 and now 14000 give 13000 >= 12000, so an ad is tried and
        // PREV_TIME becomes 14000; at now 12500 the difference is 11500 and nothing happens.
        if ((currentTimeMilis - prevTimeInMilis) >= 12000) {
            if (interstitialAd.isAdReadyToDisplay()) {

                interstitialAd.showAndRender(loadedAd);

            } else {

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();

                }
                // Requests another AdMob ad whether or not one was just shown.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
            // Written even when neither ad was ready, so an attempt with nothing to show still
            // restarts the 12 s wait.
            prefs.edit().putLong("PREV_TIME", currentTimeMilis)
                    .commit();
        }


    }

    public void Hayzapshow(final Activity activity) {
        long currentTimeMilis = System.currentTimeMillis();

        if (!prefs.contains("PREV_TIME")) {
            prefs.edit().putLong("PREV_TIME", currentTimeMilis)
                    .commit();
        }
        long prevTimeInMilis = prefs.getLong("PREV_TIME", currentTimeMilis);

        Log.i("Time Class ", " Time value in millisecinds "
                + currentTimeMilis);
        if ((currentTimeMilis - prevTimeInMilis) >= 10000) {


            if (com.heyzap.sdk.ads.InterstitialAd.isAvailable()) {
                com.heyzap.sdk.ads.InterstitialAd.display(activity);
                // Unlike Showads, the timestamp changes only when a Heyzap ad actually displays,
                // so an unavailable ad is tried again on the next call.
                prefs.edit().putLong("PREV_TIME", currentTimeMilis)
                        .commit();

            }
        }
    }

}
