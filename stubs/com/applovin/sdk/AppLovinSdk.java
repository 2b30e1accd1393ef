// Stand-in for the AppLovin SDK's entry point: ad services are not rebuilt here. One instance
// serves the whole process.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();
    private final AppLovinAdService adService = new AppLovinAdService();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Does nothing here, whereas the AppLovin SDK starts its initialization.
     */
    public static void initializeSdk(Context context) {
    }

    public AppLovinAdService getAdService() {
        return adService;
    }
}
