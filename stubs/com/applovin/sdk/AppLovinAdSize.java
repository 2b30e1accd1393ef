// Stand-in for the AppLovin SDK's AppLovinAdSize: ad services are not rebuilt here.
package com.applovin.sdk;

public class AppLovinAdSize {
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
