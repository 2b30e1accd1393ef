// Stand-in for the AppLovin SDK's ad service: ad services are not rebuilt here. A load request is
// answered at once with a blank ad, which stays ready until an interstitial dialog shows it.
package com.applovin.sdk;

public class AppLovinAdService {
    private AppLovinAd ready;

    /**
     * Size is ignored here; the SDK loads an ad of that size.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        ready = new AppLovinAd();
        listener.adReceived(ready);
    }

    /** For the stand-in's dialog: whether a loaded ad waits to be shown. */
    public boolean hasReadyAd() {
        return ready != null;
    }

    /** For the stand-in's dialog: the ad has been shown. */
    public void shown(AppLovinAd ad) {
        if (ad == ready) {
            ready = null;
        }
    }
}
