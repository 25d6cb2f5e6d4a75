/* Stand-in for the AppLovin MAX SDK's banner view (an ad service, not rebuilt here): an empty view. */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final AdUnit adUnit;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        adUnit = new AdUnit(adUnitId);
    }

    public void setListener(MaxAdViewAdListener listener) {
        adUnit.setListener(listener);
    }

    public void loadAd() {
        adUnit.load();
    }

    public void destroy() {
        adUnit.destroy();
    }
}
