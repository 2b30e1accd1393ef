// Stand-in for the AdMob SDK's banner AdView: ad services are not rebuilt here. A load request is
// answered at once with a blank banner, a plain "Ad" label, in place of a served ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad size or unit check, unlike AdMob, which throws when either is unset.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        addView(banner);
    }
}
