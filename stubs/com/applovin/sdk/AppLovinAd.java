// Stand-in for the AppLovin SDK's AppLovinAd: ad services are not rebuilt here; a blank ad.
package com.applovin.sdk;

public class AppLovinAd {
}
