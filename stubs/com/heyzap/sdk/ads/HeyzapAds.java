// Stand-in for the Heyzap SDK's HeyzapAds: ad services are not rebuilt here. Starting it makes
// one blank interstitial available.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {
    public static void start(String publisherId, Activity activity) {
        InterstitialAd.available = true;
    }
}
