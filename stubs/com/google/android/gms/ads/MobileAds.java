// Stand-in for the AdMob SDK's MobileAds: ad services are not rebuilt here, so starting does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
