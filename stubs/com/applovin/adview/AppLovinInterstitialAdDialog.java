// Stand-in for the AppLovin SDK's interstitial dialog: ad services are not rebuilt here. It is
// ready while the SDK holds a loaded ad that no dialog has shown yet.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public boolean isAdReadyToDisplay() {
        return sdk.getAdService().hasReadyAd();
    }

    /**
     * Renders nothing here, unlike the SDK; it only marks the ad as shown.
     */
    public void showAndRender(AppLovinAd ad) {
        sdk.getAdService().shown(ad);
    }
}
