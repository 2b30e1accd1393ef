// Stand-in for the Heyzap SDK's InterstitialAd: ad services are not rebuilt here. The ad that
// HeyzapAds.start makes available is gone once displayed.
package com.heyzap.sdk.ads;

import android.app.Activity;

public class InterstitialAd {
    static boolean available;

    public static boolean isAvailable() {
        return available;
    }

    public static void display(Activity activity) {
        available = false;
    }
}
